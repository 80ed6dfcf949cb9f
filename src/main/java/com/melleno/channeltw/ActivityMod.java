/*
 * Hosts a three-tab screen: a channel list pager, a daily preview pager per group and a
 * video-category pager, plus a search bar. The search bar finds channels by number or name, or
 * hands program searches to a background task. onCreate looks up the views, then initData builds
 * the parallel groups and nowGroups lists from the same resource arrays, fills groups through the
 * database helper and wires the movie pager, before the other two pagers get their adapters.
 * switchTab shows one container and records it in currentMode, which the refresh menu item reads
 * to decide what to reload. Voice results return through onActivityResult and feed the same search
 * path as typed text, while both ad views follow the activity's pause, resume and destroy calls.
 */
package com.melleno.channeltw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbetix.ad.AppConnection;
import com.google.ads.AdView;
import com.melleno.channeltw.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Acts as the click listener for the search-bar buttons and the three tab buttons; helper classes
 * such as PreloadTask, SearchTask and the various listeners receive this activity as an argument.
 */
public class ActivityMod extends ActivityCommon implements View.OnClickListener {
	// 控件
	LinearLayout adContainer;
	LinearLayout searchBar;
	EditText searchEditText;
	private ViewPager chViewPager;
	/** 每日預覽view pager */
	private ViewPager nowViewPager;
	private ViewPager movieViewPager;

	private ImageButton switchSearchModeButton;
	private ImageButton voiceButton;
	private ImageButton searchButton;

	private Button chListButton;
	private Button nowButton;
	private Button movieButton;

	private TabPageIndicator chIndicator;
	private LinearLayout chListView;
	private LinearLayout nowView;
	private LinearLayout movieView;

	private NowPagerAdapter nowPagerAdapter;
	private MoviePagerAdapter moviePagerAdapter;

	private TabPageIndicator movieIndicator;
	/**
	 * Index into nowPagerAdapter.pages and its loading flags; the refresh item only uses it after
	 * checking it is below nowGroups.size().
	 */
	int nowPageIndex = 0;

	/**
	 * Index of the movie page used by refresh and by orientation changes; reset to 0 in initData
	 * whenever the movie pager is rebuilt.
	 */
	int moviePageIndex = 0;
	/**
	 * One ChannelGroup per entry of the ModGroupName resource array; both search methods look only
	 * at the items of the first group.
	 */
	private ArrayList groups;
	/**
	 * Parallel to groups: the entry at each position has the same id and title as the matching
	 * ChannelGroup.
	 */
	private ArrayList nowGroups;
	/**
	 * One VodCategory per entry of the SubGroupName1 resource array; backs the movie pager.
	 */
	private ArrayList subGroups;
	// 運算用
	private String[] groupNames;

	/**
	 * Parallel to groupNames; initData reads it for every index of groupNames, so this array needs
	 * at least as many entries.
	 */
	private int[] groupIds;

	// 狀態變數
	private Boolean searchByNumber = true;
	/**
	 * 1 is the channel list, 2 the daily preview, 3 the movie tab; it starts at 1, so a first
	 * press of the channel-list button returns early from switchTab.
	 */
	private int currentMode = 1;

	AdView adView;
	com.velbetix.ad.AdView appAdView = null;
	/**
	 * Decoded once in initData and returned by loadBitmap for a null or blank URL.
	 */
	Bitmap placeholderBitmap;

	/**
	 * Built while the activity is constructed, so it is bound to the looper of the thread that
	 * creates the activity.
	 */
	Handler handler = new Handler(new ModHandlerCallback(this));
	/**
	 * True between onPause and onResume.
	 */
	Boolean paused = false;

	// 語音辨識
	private Boolean voiceInProgress = false;

	/**
	 * Built on the first Back press and reused for every later press.
	 */
	private AlertDialog exitDialog;
	/**
	 * Shut down in onDestroy when present and not already shut down.
	 */
	ExecutorService executor;

	/**
	 * Passes titles, a start index and four parallel lists (names, times, channel names, channel
	 * numbers) under fixed keys; FROM is 12 here, while openTimeActivity sends 2.
	 */
	void openInfoList(ArrayList<String> chNames, String title1,
			String title2, int idx, ArrayList<String> nameList,
			ArrayList<String> timeList, ArrayList<Integer> chNoList) {
		Intent intent = new Intent(this, ActivityInfoList.class);
		Bundle b = new Bundle();
		b.putString("TITLE1", title1);
		b.putString("TITLE2", title2);
		b.putInt("IDX", idx);
		b.putInt("FROM", 12);
		b.putStringArrayList("com.melleno.channeltw.info.namelist", nameList);
		b.putStringArrayList("com.melleno.channeltw.info.timelist", timeList);
		b.putStringArrayList("com.melleno.channeltw.infolist.chname", chNames);
		b.putIntegerArrayList("com.melleno.channeltw.infolist.chnolist", chNoList);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * 顯示results中所有可能的頻道
	 */
	private void showChannelDialog(ArrayList candidates, ArrayList channels) {
		// Callers pass exactly one non-null list: voice phrases in candidates select the confirm
		// title and adapter, otherwise the channel records are listed by title.
		AlertDialog chDialog = new AlertDialog.Builder(this).create();
		LinearLayout ll = new LinearLayout(this);
		View titleView = createTitleView(
				((candidates != null) ? "是不是要查" : "符合的頻道"), 0, chDialog);
		chDialog.setCustomTitle(titleView);

		ListView insideSearchList = new ListView(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		insideSearchList.setLayoutParams(params);
		// Titles are copied in list order, so a clicked position indexes both displayList and
		// channels identically.
		if (candidates == null) {
			int size = channels.size();
			String[] displayList = new String[size];
			for (int i = 0; i < size; i++) {
				displayList[i] = ((FeedRecord) channels.get(i)).title;
			}
			insideSearchList.setAdapter(new ArrayAdapter(this,
					android.R.layout.simple_list_item_1, displayList));
			insideSearchList.setOnItemClickListener(new ModChannelPickListener(
					this, channels, displayList, chDialog));
		} else {
			// Each adapter and listener is handed the dialog along with the list it shows.
			insideSearchList.setAdapter(new ModConfirmAdapter(this, this,
					candidates, chDialog));
			insideSearchList.setOnItemClickListener(new ModPhrasePickListener(
					this, candidates, chDialog));
		}

		ll.addView(insideSearchList);
		chDialog.setView(ll);
		chDialog.show();
	}

	void openTimeActivity(int chId, String chName) {
		Intent intent = new Intent(this, ActivityTime.class);
		Bundle b = new Bundle();
		b.putInt("FROM", 2);
		b.putInt("ChId", chId);
		// The channel number text is "Ch." plus the id, so id 25 gives "Ch.25"; the icon is the
		// same drawable for every channel.
		b.putString("ChNo", "Ch." + chId);
		b.putInt("IconId", R.drawable.mod);
		b.putString("ChName", chName);
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 12345 matches the request code used by the voice button; voiceInProgress is cleared for
		// any result code, so a cancelled recognition still re-enables the button.
		case 12345:
			voiceInProgress = false;
			switch (resultCode) {
			case Activity.RESULT_OK:
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (result != null) {
					int size = result.size();
					// A single recognition result is put in the search box and searched at once;
					// more than one is offered as a pick list, and an empty list does nothing.
					if (size == 1) {
						searchEditText.setText(result.get(0));
						searchChannel(result.get(0));
					} else if (size > 0) {
						showChannelDialog(result, null);
					}
				}
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		paused = true;
		// appAdView stays null unless it is assigned elsewhere, so both lifecycle hooks guard
		// against that.
		if (appAdView != null) {
			appAdView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		paused = false;
		if (appAdView != null) {
			appAdView.DisplayAd();
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_mod);
		adContainer = (LinearLayout) findViewById(R.id.lnAdContainer);
		// PreloadTask runs on its own thread while the rest of onCreate continues on the main
		// thread.
		new Thread(new PreloadTask(this)).start();
		// 載入View
		searchBar = (LinearLayout) findViewById(R.id.lnSearchBar);
		switchSearchModeButton = (ImageButton) findViewById(R.id.btnSwitchSearchMode);
		voiceButton = (ImageButton) findViewById(R.id.btnVoice);
		searchButton = (ImageButton) findViewById(R.id.btnSearch);
		searchEditText = (EditText) findViewById(R.id.etSearch);

		chListButton = (Button) findViewById(R.id.btnChList);
		nowButton = (Button) findViewById(R.id.btnNow);
		movieButton = (Button) findViewById(R.id.btnMovie);
		chListView = (LinearLayout) findViewById(R.id.lnViewSch);
		chViewPager = (ViewPager) findViewById(R.id.vp);
		nowView = (LinearLayout) findViewById(R.id.lnViewNow);
		nowViewPager = (ViewPager) findViewById(R.id.vpNow);
		movieView = (LinearLayout) findViewById(R.id.lnViewMovie);
		movieViewPager = (ViewPager) findViewById(R.id.vpMovie);

		searchButton.setOnClickListener(this);
		switchSearchModeButton.setOnClickListener(this);
		chListButton.setOnClickListener(this);
		nowButton.setOnClickListener(this);
		movieButton.setOnClickListener(this);
		// Must run after the pagers are looked up, because it sets the movie pager's adapter, and
		// before chViewPager gets its adapter, which takes the groups built here.
		initData();// 初始化
		// 頻道祿view pager設定
		chViewPager.setAdapter(new ChannelPagerAdapter(this, this, groups));
		// 索引
		chIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		chIndicator.setViewPager(chViewPager);
		// 每日預覽的view pager設定
		nowPagerAdapter = new NowPagerAdapter(this, this, nowGroups);
		// The adapter is kept in a field so the refresh item can reach its pages and loading
		// flags.
		nowViewPager.setAdapter(nowPagerAdapter);

		TabPageIndicator pagerIndicator = (TabPageIndicator) findViewById(R.id.indicatorNow);
		pagerIndicator.setViewPager(nowViewPager);
		pagerIndicator.setCurrentItem(0);
		pagerIndicator.setOnPageChangeListener(new NowPageChangeListener(this));

		// 偵測是否有語音辨識功能
		PackageManager pm = getPackageManager();
		// The voice button only gets a listener when some installed activity handles speech
		// recognition; otherwise it is disabled and removed from the layout.
		List<ResolveInfo> activities = pm
				.queryIntentActivities(new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			voiceButton.setOnClickListener(this);
		} else {
			voiceButton.setEnabled(false);
			voiceButton.setVisibility(View.GONE);
		}

		// 記錄Activity index
		SharedPreferences prefs = getSharedPreferences("com.melleno.channeltw",
				MODE_PRIVATE);
		// Records 2 as StartIdx on every creation; commit writes the preference synchronously.
		prefs.edit().putInt("StartIdx", 2).commit();
	}

	@Override
	protected void onDestroy() {
		if (executor != null && !executor.isShutdown())
			executor.shutdown();

		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		if (appAdView != null) {
			// The shared AppConnection is notified before the ad view itself.
			AppConnection.getInstance(this).onDestory();
			appAdView.onDestory();
		}
		super.onDestroy();
	}

	private void initData() {
		dbHelper = new ChannelDbHelper(this);
		// 官方頻道祿
		groupNames = getResources().getStringArray(R.array.ModGroupName);
		groupIds = getResources().getIntArray(R.array.ModGroupId);
		// A null resource array yields no groups at all rather than an exception.
		int groupsSize = (groupNames != null) ? groupNames.length : 0;
		groups = new ArrayList();
		ChannelGroup group;
		HashMap categoryIndices = new HashMap();
		// 每日預覽
		nowGroups = new ArrayList();
		NowGroup nowGroup;// 每日預覽頻道
		// Each resource index i yields a ChannelGroup and a NowGroup with the same id and title,
		// and categoryIndices maps id to position, e.g. ids {10, 20} give {10→0, 20→1}, which
		// loadModChannels receives with groups.
		for (int i = 0; i < groupsSize; i++) {
			// 頻道祿
			group = new ChannelGroup();
			group.index = groupIds[i];
			group.title = groupNames[i];
			groups.add(group);
			categoryIndices.put(group.index, i);
			// 每日預覽
			nowGroup = new NowGroup();
			nowGroup.index = groupIds[i];
			nowGroup.title = groupNames[i];
			nowGroups.add(nowGroup);
		}
		// The readable database is opened and closed again at once; loadModChannels receives only
		// groups and the id map.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db != null && db.isOpen())
			db.close();
		dbHelper.loadModChannels(groups, categoryIndices);
		placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.noimg);
		// Must precede the movie adapter, which is built from the subGroups list created here.
		loadSubGroups();
		moviePageIndex = 0;
		moviePagerAdapter = new MoviePagerAdapter(this, this, subGroups);
		movieViewPager.setAdapter(moviePagerAdapter);
		movieIndicator = (TabPageIndicator) findViewById(R.id.indicatorMovie);
		movieIndicator.setViewPager(movieViewPager);
		movieIndicator.setCurrentItem(0);
		movieIndicator.setOnPageChangeListener(new MoviePageChangeListener(this));
		channelLoader = new ChannelScraper();
		// With keep-alive off, HttpURLConnection opens a fresh connection for every request
		// instead of reusing pooled ones.
		System.setProperty("http.keepAlive", "false");
	}

	private void loadSubGroups() {
		Resources res = getResources();
		String[] mSubPodNames = res.getStringArray(R.array.SubGroupName1);
		int[] mSubPodIds = res.getIntArray(R.array.SubGroupId1);
		subGroups = new ArrayList();
		VodCategory subGroup;
		// The loop length comes from the names array, and the ids array is read at the same index,
		// so it needs at least as many entries.
		int length = mSubPodNames.length;
		for (int idx = 0; idx < length; idx++) {
			subGroup = new VodCategory();
			subGroup.name = mSubPodNames[idx];
			subGroup.categoryId = mSubPodIds[idx];
			subGroups.add(subGroup);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Both orientation branches do the same thing: the current movie page's list adapter
		// reloads images for the rows now visible; other orientation values skip it.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (moviePagerAdapter != null) {
				LinearLayout listContainer = (LinearLayout) moviePagerAdapter.pages
						.get(moviePageIndex);
				if (listContainer != null) {
					ViewHolder holder = (ViewHolder) listContainer.getTag();
					if (holder != null) {
						MovieListAdapter adapter = (MovieListAdapter) holder.listView
								.getAdapter();
						if (adapter != null)
							adapter.loadVisibleImages(holder.listView);
					}
				}
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (moviePagerAdapter != null) {
				LinearLayout listContainer = (LinearLayout) moviePagerAdapter.pages
						.get(moviePageIndex);
				if (listContainer != null) {
					ViewHolder holder = (ViewHolder) listContainer.getTag();
					if (holder != null) {
						MovieListAdapter adapter = (MovieListAdapter) holder.listView
								.getAdapter();
						if (adapter != null)
							adapter.loadVisibleImages(holder.listView);
					}
				}
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChList:
			switchTab(1);
			break;
		case R.id.btnNow:
			switchTab(2);
			break;
		case R.id.btnVoice:
			// Blocks a second recognizer launch until onActivityResult clears the flag.
			if (!voiceInProgress) {
				voiceInProgress = true;
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage()
						.getName());
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
				startActivityForResult(intent, 12345);
			}
			break;
		case R.id.btnSwitchSearchMode:
			// Toggling clears the box and swaps the hint so it names the mode now in effect.
			searchByNumber = searchByNumber ? false : true;
			searchEditText.setText("");
			if (!searchByNumber) {
				searchEditText.setHint("找節目(節目名/人名)");
			} else {
				searchEditText.setHint("找節目表(頻道號碼/名稱)");
			}

			break;
		case R.id.btnSearch:
			searchChannel(searchEditText.getText().toString().trim());
			break;
		case R.id.btnMovie:
			switchTab(3);
			break;
		default:
			break;
		}
	}

	private void switchTab(int mode) {
		// Repeated presses on the active tab do nothing; the other cases show one container, hide
		// the rest and give its button the highlight color while the others get the dark color.
		if (currentMode == mode)
			return;

		switch (mode) {
		case 1:
			chListView.setVisibility(View.VISIBLE);
			nowView.setVisibility(View.GONE);
			movieView.setVisibility(View.GONE);
			chListButton.setBackgroundColor(Color.parseColor("#FF7328"));
			nowButton.setBackgroundColor(Color.parseColor("#212121"));
			movieButton.setBackgroundColor(Color.parseColor("#212121"));
			break;
		case 2:
			chListView.setVisibility(View.GONE);
			nowView.setVisibility(View.VISIBLE);
			movieView.setVisibility(View.GONE);
			chListButton.setBackgroundColor(Color.parseColor("#212121"));
			nowButton.setBackgroundColor(Color.parseColor("#FF7328"));
			movieButton.setBackgroundColor(Color.parseColor("#212121"));
			break;
		case 3:
			chListView.setVisibility(View.GONE);
			nowView.setVisibility(View.GONE);
			movieView.setVisibility(View.VISIBLE);
			chListButton.setBackgroundColor(Color.parseColor("#212121"));
			nowButton.setBackgroundColor(Color.parseColor("#212121"));
			movieButton.setBackgroundColor(Color.parseColor("#FF7328"));
			break;
		}
		// Set even for a mode outside 1 to 3, which leaves the views unchanged.
		currentMode = mode;
	}

	/**
	 * 以輸入的文字搜尋頻道
	 * 
	 * @param searchText
	 *            欲進行搜尋的文字
	 */
	final void searchChannel(String searchText) {
		// Null or empty text is ignored; typed text arrives trimmed, voice text as recognized.
		if (searchText == null || searchText.length() == 0)
			return;
		if (searchByNumber) {
			int query;
			try {
				// Only exact id matches in the first group count; text that is not a base-10
				// integer, such as "news", falls through to the name search.
				query = Integer.parseInt(searchText, 10);
				ArrayList channels = ((ChannelGroup) groups.get(0)).items;
				int channelSize = (channels != null) ? channels.size() : 0;
				ArrayList searchResults = new ArrayList();
				for (int i = 0; i < channelSize; i++) {
					if (((FeedRecord) channels.get(i)).id == query)
						searchResults.add(channels.get(i));
				}
				int resultSize = searchResults.size();
				// Zero matches show a toast, one opens its schedule directly, and several ids that
				// are equal open the pick dialog.
				if (resultSize == 0)
					showToast("沒找到符合的頻道");
				else if (resultSize == 1)
					openTimeActivity(((FeedRecord) searchResults.get(0)).id,
							((FeedRecord) searchResults.get(0)).title);
				else
					showChannelDialog(null, searchResults);
			} catch (NumberFormatException ex) {
				searchChannelByName(searchText);
			}
		} else {
			// The loading dialog is created once and reused; SearchTask then runs on a new thread
			// with the text.
			if (loadingDialog == null)
				loadingDialog = createLoadingDialog();

			loadingDialog.show();
			Thread searchThread = new Thread(new SearchTask(this, searchText));
			searchThread.start();
		}

	}

	/**
	 * 以字串搜尋
	 * 
	 * @param channelName
	 *            要進行搜尋的字串
	 */
	private void searchChannelByName(String channelName) {
		ArrayList channels = ((ChannelGroup) groups.get(0)).items;
		int channelSize = (channels != null) ? channels.size() : 0;
		ArrayList searchResults = new ArrayList();
		for (int i = 0; i < channelSize; i++) {
			// Case-insensitive substring match in the default locale, so "tv" matches a title like
			// "XTV News".
			if (((FeedRecord) channels.get(i)).title.toLowerCase().indexOf(
					channelName.toLowerCase()) != -1)
				searchResults.add(channels.get(i));
		}
		int resultSize = searchResults.size();
		if (resultSize == 0)
			showToast("沒找到符合的頻道");
		else if (resultSize == 1)
			openTimeActivity(((FeedRecord) searchResults.get(0)).id,
					((FeedRecord) searchResults.get(0)).title);
		else
			showChannelDialog(null, searchResults);
	}

	/**
	 * Download a bitmap from a URL; an empty URL yields the placeholder bitmap.
	 * 
	 * @param url
	 *            圖片網址
	 * @return 圖片
	 */
	public final Bitmap loadBitmap(String url) {
		Bitmap remoteBitmap = null;
		// A null or blank URL returns the placeholder; any failure while connecting or decoding
		// returns null, and decodeStream also returns null for data it cannot decode.
		if (url == null || url.trim().length() == 0)
			remoteBitmap = placeholderBitmap;
		else {
			InputStream in = null;
			try {
				URL aURL = new URL(url);
				HttpURLConnection httpConn = (HttpURLConnection) aURL
						.openConnection();
				httpConn.connect();
				in = httpConn.getInputStream();
				remoteBitmap = BitmapFactory.decodeStream(in);
				httpConn.disconnect();
				in.close();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return remoteBitmap;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_mod, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// In the channel list mode refresh only jumps back to the first tab.
			if (currentMode == 1) {
				chIndicator.setCurrentItem(0);
				chViewPager.setCurrentItem(0);
			} else if (currentMode == 2) {
				int groupSize = (nowGroups != null) ? nowGroups.size() : 0;
				// The bounds check keeps nowPageIndex inside pages and loading; the spinner shows
				// either way, but loadPage only starts when that page is not already loading, so
				// repeated presses start no duplicate load.
				if (nowPagerAdapter != null && groupSize > nowPageIndex) {
					LinearLayout listContainer = (LinearLayout) nowPagerAdapter.pages
							.get(nowPageIndex);
					if (listContainer != null) {
						ListView lvList = (ListView) listContainer
								.findViewById(R.id.lvList);
						ProgressBar pbLoading = (ProgressBar) listContainer
								.findViewById(R.id.pbLoading);
						if (lvList != null && pbLoading != null) {
							lvList.setVisibility(View.INVISIBLE);
							pbLoading.setVisibility(View.VISIBLE);
							if (!nowPagerAdapter.loading[nowPageIndex])
								nowPagerAdapter.loadPage(nowPageIndex, listContainer);
						}
					}
				}
			} else {
				// Reached for mode 3 and any other value; uses the page's ViewHolder instead of
				// looking the views up by id.
				int subGroupSize = (subGroups != null) ? subGroups.size() : 0;
				if (moviePagerAdapter != null && subGroupSize > moviePageIndex) {
					LinearLayout listContainer = (LinearLayout) moviePagerAdapter.pages
							.get(moviePageIndex);
					if (listContainer != null) {
						ViewHolder holder = (ViewHolder) listContainer.getTag();
						if (holder != null) {
							holder.loadingView.setVisibility(View.VISIBLE);
							holder.listView.setVisibility(View.INVISIBLE);
							if (!moviePagerAdapter.loading[moviePageIndex])
								moviePagerAdapter.loadPage(moviePageIndex, holder);
						}
					}
				}
			}
			break;
		case R.id.menu_mysch:
			Intent myschIntent = new Intent(this, ActivitySch.class);
			startActivity(myschIntent);
			break;
		case R.id.menu_about:
			Intent aboutIntent = new Intent(this, ActivityAbout.class);
			startActivity(aboutIntent);
			break;
		case R.id.menu_chs:
			Intent channelSetIntent = new Intent(this, ActivityChs.class);
			startActivity(channelSetIntent);
			// Finishing means Back from the channel settings screen does not return here.
			finish();
			break;
		case R.id.menu_app:
			Intent myAppIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:ExamplePublisher"));
			try {
				startActivity(myAppIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		/**
		 * Prompt whether user wants to exit the program
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The exit dialog is built on the first Back press and reused after that. The key
			// event is consumed, so only the dialog's buttons end the activity.
			if (exitDialog == null) {
				exitDialog = new AlertDialog.Builder(this).create();
				View view = createTitleView("確定離開?", 1, null);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				// The title's text view has its padding removed in this dialog only.
				tv.setPadding(0, 0, 0, 0);
				exitDialog.setCustomTitle(view);
				View btnView = LayoutInflater.from(this).inflate(R.layout.item_dialog_btn,
						null);
				Button okBtn = (Button) btnView.findViewById(R.id.btnSure);
				Button cancelBtn = (Button) btnView.findViewById(R.id.btnCancel);
				// Both buttons get the dialog, so either listener can act on it.
				okBtn.setOnClickListener(new ModExitConfirmClickListener(this,
						exitDialog));
				cancelBtn.setOnClickListener(new ModExitCancelClickListener(this,
						exitDialog));
				exitDialog.setView(btnView);
			}
			exitDialog.show();
			return true;
		}
		// Keys other than Back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
