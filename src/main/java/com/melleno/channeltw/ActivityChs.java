/*
 * Main screen with three tabs (a channel list, a "now" pager and a "hot" pager) and a search bar
 * that finds channels by number or name, or programs by keyword, either typed or spoken. onCreate
 * binds views, starts a BlogPostLoader thread and calls initData. initData builds groups from
 * string arrays and channels from the SQLite helper, fills the icon map, sets up the hot pager and
 * starts a ScheduleScraper thread. Choosing a channel shows the shared loading dialog and runs a
 * ShowTimeLoader thread, and program searches run a ProgramSearchTask thread. Each of these
 * workers is given this activity, and a handler backed by ChsHandlerCallback is kept for messages
 * to the main thread.
 */
package com.melleno.channeltw;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

@SuppressWarnings("deprecation")
public class ActivityChs extends ActivityCommon implements View.OnClickListener{
	/**
	 * Request code that onActivityResult matches to recognize the speech recognizer's reply.
	 */
	private static final int REQUEST_SPEECH = 12345;
	/**
	 * These tab ids are used by switchTab and currentTab. The value 1 equals currentTab's initial
	 * value, so the channel-list tab counts as showing at start.
	 */
	private static final int TAB_CH_LIST = 1;
	private static final int TAB_NOW = 2;
	private static final int TAB_HOT = 3;
	private static final String EMPTY = "";
	/**
	 * Name of the SharedPreferences file. onCreate writes SCH_STARTIDX = 1 into it on every
	 * creation.
	 */
	private static final String MYSCHEDULE = "com.melleno.channeltw";
	private static final String SCH_STARTIDX = "StartIdx";

	/**
	 * Decoded from R.drawable.noimg in initData, and returned by downloadBitmap for a null or
	 * blank URL.
	 */
	Bitmap placeholderBitmap;

	
	//Ad Mob
	AdView adView ;
	
	private TabPageIndicator tabIndicator;
	private HotPagerAdapter hotPagerAdapter;
	
	/**
	 * onDestroy shuts it down when it is non-null and still running.
	 */
	ExecutorService imageExecutor;
	
	
	private ImageButton voiceButton;
	private ImageButton searchButton;
	private ImageButton switchModeButton;
	
	private Button chListButton;
	private Button nowButton;
	private Button hotButton;
	
	private LinearLayout chListView;
	private LinearLayout nowView;
	private LinearLayout hotView;


	ViewPager nowPager;

	private ViewPager hotPager;
	private String[] hotGroupNames;
	/**
	 * Index of the hot page that the menu refresh reloads. It starts at 0.
	 */
	int hotPageIndex = 0;

	LinearLayout searchBar;
	EditText searchEdit;

	//list
	private ViewPager chListPager;
	private String[] groupNames;

	// channel number map
	HashMap channelNumberMap;

	// channel icon map
	HashMap channelIconMap;
	
	LinearLayout adContainer;
	
	/**
	 * Starts at TAB_CH_LIST. switchTab returns early when asked for the tab that is already
	 * showing.
	 */
	private int currentTab = 1;
	
	//AdMa View
	com.velbetix.ad.AdView appAdView = null;

	private ArrayList groups;
	private ArrayList hotGroupList;
	private ArrayList channels;
	ArrayList nowGroups;

	// flags
	private Boolean searchByNumber = true;
	/**
	 * Set while a recognizer request is pending, so further taps on the voice button do not launch
	 * a second one.
	 */
	private Boolean listening = false;

	/**
	 * Built on the first back press and reused for every later one.
	 */
	private AlertDialog exitDialog;

	/**
	 * Opens ActivityInfoList with the three titles, the index, the origin code and the info
	 * strings in one bundle. The channel-name and channel-number lists are added only when
	 * non-null, so the receiver must cope with their absence.
	 */
	void showInfoList(ArrayList infoList, String title1, String title2, String title3, int index, int from,
			ArrayList chNames, ArrayList chNumbers){
		Intent intent = new Intent(this, ActivityInfoList.class);
		Bundle bundle = new Bundle();
		bundle.putString("TITLE1", title1);
		bundle.putString("TITLE2", title2);
		bundle.putString("TITLE3", title3);
		bundle.putInt("IDX", index);
		bundle.putInt("FROM", from);
		bundle.putStringArrayList("com.melleno.channeltw.infolist", infoList);
		if(chNames != null){
			bundle.putStringArrayList("com.melleno.channeltw.infolist.chname", chNames);
		}
		if(chNumbers != null){
			bundle.putIntegerArrayList("com.melleno.channeltw.infolist.chnolist", chNumbers);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only the speech request is handled here; every other result just passes on to super.
	    if (requestCode == REQUEST_SPEECH) {
	        // Cleared on any speech result, including a cancel, so the voice button works again.
	        listening = false;

	        if (resultCode == RESULT_OK) {
	            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

	            if (thingsYouSaid != null) {
                    int resultCount = thingsYouSaid.size();
	                // A single candidate is searched directly, and several (at most the 5
	                // requested) open a picker dialog. An empty list does nothing.
	                if(resultCount == 1){
	                	searchEdit.setText(thingsYouSaid.get(0));
	                	search(thingsYouSaid.get(0));
	                }
	                else if(resultCount > 0){
	                	showResultDialog(thingsYouSaid, null);
	                }

	            }
	        }
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a list dialog in one of two modes. With things set, the rows are spoken phrases shown
	 * through ConfirmAdapter and PhrasePickListener. With things null, the rows are the titles of
	 * the chResult records, and ItemPickListener receives the records, names and group ids. The
	 * title text also follows the mode.
	 */
	private void showResultDialog(ArrayList things, ArrayList chResult){
		final AlertDialog adResult = new AlertDialog.Builder(ActivityChs.this).create();
		String strMsg = things != null? "是不是要查":"符合的頻道";
		adResult.setCustomTitle(this.createTitleView(strMsg,0,adResult));               
		
		LinearLayout lay = new  LinearLayout(this);
		int layLen = LinearLayout.LayoutParams.FILL_PARENT;
		
		ListView lvResult = new ListView(this);	
		lvResult.setLayoutParams(new AbsListView.LayoutParams(layLen,layLen));

		if(things == null){
			int count = chResult.size();
			String[] names = new String[count];
			// names and groupIds are parallel arrays indexed by list position; groupIds holds each
			// record's groupId.
			int[] groupIds = new int[count];

			for(int i = 0;i < count; i ++) {
				FeedRecord record = (FeedRecord)chResult.get(i);
				names[i] = record.title;
				groupIds[i]= record.groupId;
			}

			ArrayAdapter<String> adapter = new ArrayAdapter (this,  
					android.R.layout.simple_list_item_1,names);  
			lvResult.setAdapter(adapter);

			lvResult.setOnItemClickListener(new ItemPickListener(this,chResult,names,groupIds,adResult));
		}
		else{
			lvResult.setAdapter(new ConfirmAdapter(this,this,things,adResult));
			lvResult.setOnItemClickListener(new PhrasePickListener(this,things,adResult));
		}

		lay.addView(lvResult);
		adResult.setView(lay);	

		adResult.show();
	}


	/**
	 * Shows the shared loading dialog, creating it on first use, and makes sure channelLoader
	 * exists. It then fetches the channel on a new ShowTimeLoader thread. Nothing here dismisses
	 * the dialog.
	 */
	void loadChannel(int id,String name,int groupId){
		if(this.loadingDialog == null){
			loadingDialog = this.createLoadingDialog();
		}
		loadingDialog.show();
		if(channelLoader == null){
			channelLoader = new ChannelScraper();
		}	

		Thread loader = new Thread(new ShowTimeLoader(this, id, groupId, name));
		loader.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super runs first so that ActivityCommon sets the translucent window format before the
		// layout is inflated.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.content_chs); 
		
		adContainer = (LinearLayout)findViewById(R.id.lnAdContainer);
        // Started before the remaining views are bound, so it runs alongside the rest of onCreate
        // and any later code.
        new Thread(new BlogPostLoader(this)).start();

		searchBar = (LinearLayout)findViewById(R.id.lnSearchBar);
		voiceButton = (ImageButton)findViewById(R.id.btnVoice);
		searchButton = (ImageButton) findViewById(R.id.btnSearch);
		switchModeButton = (ImageButton)findViewById(R.id.btnSwitchSearchMode);
		searchEdit = (EditText)findViewById(R.id.etSearch);
		
		chListButton = (Button)findViewById(R.id.btnChList);
		nowButton = (Button)findViewById(R.id.btnNow);
		hotButton = (Button)findViewById(R.id.btnHot);
		chListView = (LinearLayout)findViewById(R.id.lnViewSch);
		
		chListPager = (ViewPager) findViewById(R.id.vp);
		nowView = (LinearLayout)findViewById(R.id.lnViewNow);
		nowPager = (ViewPager) findViewById(R.id.vpNow);
		hotView = (LinearLayout)findViewById(R.id.lnViewHot);
		hotPager = (ViewPager) findViewById(R.id.vpHot);
		
		searchButton.setOnClickListener(this);
		switchModeButton.setOnClickListener(this);
		
		chListButton.setOnClickListener(this);
		nowButton.setOnClickListener(this);
		hotButton.setOnClickListener(this);
		
		// initData must run before the pager adapter is created, because it is what fills groups.
		initData();
		chListPager.setAdapter(new ChannelGroupPagerAdapter(this,this,this.groups));
		tabIndicator = (TabPageIndicator)findViewById(R.id.indicator);
		tabIndicator.setViewPager(chListPager);

		PackageManager pm = this.getPackageManager();
		
		// hide or disable the speech button when no speech recognizer is available
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			voiceButton.setOnClickListener(this);
			}
		else{
			voiceButton.setEnabled(false);
			voiceButton.setVisibility(View.GONE);
		}

		SharedPreferences settings = getSharedPreferences(MYSCHEDULE, 0);

		// Resets the stored start index to 1 on every creation; commit writes it synchronously.
		settings.edit().putInt(SCH_STARTIDX, 1).commit();
	}

	void setupNowPager(){
		nowPager.setAdapter(new NowPagerAdapter(this, this, nowGroups));
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicatorNow);
		indicator.setViewPager(nowPager);
		indicator.setCurrentItem(0);
		nowPager.setCurrentItem(0);
	}
	
	/**
	 * Builds all model data in an order that matters. Groups come from R.array.GroupName before
	 * loadChannels receives them, and channels must exist before buildChannelIconMap reads them.
	 * It then creates the now groups and starts the schedule scraper, and finally builds the hot
	 * pages with their pager, indicator and page-change listener.
	 */
	private void initData(){
		dbHelper = new ChannelDbHelper(this);
		dateHelper = new DateHelper();
		
		groupNames = this.getResources().getStringArray(R.array.GroupName);
		int grpLength = 0;
		// A null array leaves grpLength at 0, so no channel groups or now groups are created.
		if(groupNames != null) grpLength = groupNames.length;
		groups = new ArrayList();
		for(int i=0;i< grpLength;i++){
			ChannelGroup group = new ChannelGroup();
			group.index = i;
			group.title = groupNames[i];
			groups.add(group);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		if (db != null) {
			// The database is closed straight after the number map is read.
			channelNumberMap = ChannelDbHelper.readChsmap(db,true);
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		channels = dbHelper.loadChannels(this.groups);
		
		// show no image picture
		placeholderBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.noimg);

		this.buildChannelIconMap();
		
		// init now tab
		nowGroups = new ArrayList();
		
		// There is one fewer now group than channel groups, so the last GroupName entry gets no
		// now page. With 5 names, indexes 0 to 3 are created.
		for(int i=0;i< grpLength-1;i++){
			NowGroup group = new NowGroup();	
			group.index = i;
			group.title = groupNames[i];
			nowGroups.add(group);
		}
		
		// Turns off HTTP keep-alive for the whole process before the scraper threads open
		// connections.
		System.setProperty("http.keepAlive","false");

		loadNowChannels();

		hotGroupNames = this.getResources().getStringArray(R.array.HotGroupName);
		hotGroupList = new ArrayList();
		int grpLen = hotGroupNames.length;

		for(int i=0;i< grpLen;i++){
			TitledList group = new TitledList();
			// The first hot page is titled "today" and later ones by their index. With three
			// names, the titles are today, 1 and 2.
			String t = (i==0) ? "today" : ""+i ;
			group.title = t;
			group.subtitle = hotGroupNames[i];

			hotGroupList.add(group);
		}	
		hotPagerAdapter = new HotPagerAdapter(this,this,this.hotGroupList);
		hotPager.setAdapter(hotPagerAdapter);
		TabPageIndicator indicator2 = (TabPageIndicator)findViewById(R.id.indicatorHot);
		indicator2.setViewPager(hotPager);
		indicator2.setCurrentItem(0);
		// Page changes are observed through the indicator, using a listener that is given this
		// activity.
		indicator2.setOnPageChangeListener(new HotPageChangeListener(this));
	}

	
	
	/**
	 * Makes sure channelLoader exists, then starts a ScheduleScraper thread. Menu refresh calls
	 * this again after clearing the now entries.
	 */
	private void loadNowChannels(){
		if(channelLoader == null){
			channelLoader = new ChannelScraper();
		}	
		new Thread(new ScheduleScraper(this)).start();
	}

	/**
	 * Every channel gets the same tv icon, keyed by channel id. A null channel list produces an
	 * empty map.
	 */
	private void buildChannelIconMap(){
		// init channel icon
		channelIconMap = new HashMap();
		int channelCount = 0;
		if(channels != null) channelCount = channels.size();
		for(int idx = 0;idx<channelCount;idx++){
			int icon = R.drawable.tv;
			channelIconMap.put(((FeedRecord)channels.get(idx)).id,icon);
		}
	}
	
	@Override
	public void onClick(View view) {
		int vId = view.getId();

			switch(vId){
			case R.id.btnSearch:
				this.search(searchEdit.getText().toString().trim());
				break;
			case R.id.btnVoice:
				// Ignores taps while a recognition request is still outstanding.
				if(!listening){
					listening = true;
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
							getClass().getPackage().getName());
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					// At most five candidates come back, and onActivityResult handles both the
					// single and the multiple case.
					intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

					startActivityForResult(intent, REQUEST_SPEECH);

				}
				break;
			case R.id.btnChList:
				switchTab(TAB_CH_LIST);
				break;
			case R.id.btnNow:
				switchTab(TAB_NOW);
				break;					
			case R.id.btnHot:
				switchTab(TAB_HOT);
				break;	
				

			case R.id.btnSwitchSearchMode:
				// Toggling between channel search and program search also clears the field and
				// swaps the hint to match the new mode.
				this.searchByNumber = !searchByNumber;
				this.searchEdit.setText(EMPTY);
				if(searchByNumber){
					this.searchEdit.setHint("找節目表(頻道名稱/號碼)");
				}
				else{
					this.searchEdit.setHint("找節目(節目名/人名)");
				}
				break;
			}
		}		

	/**
	 * Shows one of the three tab views and highlights its button, using #008AE1 for the selected
	 * tab and #212121 for the others. An unknown index changes nothing on screen but is still
	 * stored in currentTab.
	 */
	private void switchTab(int index){
		if(this.currentTab == index) return;
		switch(index){
		case TAB_NOW:
			this.chListView.setVisibility(View.GONE);
			this.nowView.setVisibility(View.VISIBLE);
			this.hotView.setVisibility(View.GONE);

			this.chListButton.setBackgroundColor(Color.parseColor("#212121"));
			this.nowButton.setBackgroundColor(Color.parseColor("#008AE1"));
			this.hotButton.setBackgroundColor(Color.parseColor("#212121"));

		

			break;
		case TAB_CH_LIST:
			this.chListView.setVisibility(View.VISIBLE);
			this.nowView.setVisibility(View.GONE);
			this.hotView.setVisibility(View.GONE);

			this.chListButton.setBackgroundColor(Color.parseColor("#008AE1"));
			this.nowButton.setBackgroundColor(Color.parseColor("#212121"));
			this.hotButton.setBackgroundColor(Color.parseColor("#212121"));

			

			break;
		case TAB_HOT:
			this.chListView.setVisibility(View.GONE);
			this.nowView.setVisibility(View.GONE);
			this.hotView.setVisibility(View.VISIBLE);

			this.chListButton.setBackgroundColor(Color.parseColor("#212121"));
			this.nowButton.setBackgroundColor(Color.parseColor("#212121"));
			this.hotButton.setBackgroundColor(Color.parseColor("#008AE1"));

			

			break;
			

		}
		this.currentTab = index;
	}

	@Override
	protected void onPause() {
		// The app ad view, when present, is paused before the activity itself pauses.
		if(appAdView != null) appAdView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The app ad view is asked to display an ad each time the activity resumes.
		if(appAdView != null) appAdView.DisplayAd();
		super.onResume();
	}

	@Override
    protected void onDestroy() {
		// shutdown stops new tasks from being accepted, but tasks already submitted may still run.
		if(imageExecutor != null && !imageExecutor.isShutdown()){
			imageExecutor.shutdown();
		}
		if(adView != null){
			adView.removeAllViews();
			adView.destroy();
		}
		if(appAdView != null){
			AppConnection.getInstance(this).onDestory();
			appAdView.onDestory();
		}
        super.onDestroy();
    }
	
	/**
	 * Created during field initialization, so it is bound to the main thread's looper and passes
	 * its messages to ChsHandlerCallback with this activity.
	 */
	Handler handler = new Handler(new ChsHandlerCallback(this));

	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
		  // Back never closes the screen directly. It shows the confirmation dialog and consumes
		  // the key.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {  
			  //Confirm leaving
			  if(exitDialog == null){
					exitDialog = new AlertDialog.Builder(ActivityChs.this).create();

					 View title = this.createTitleView("確定離開?",1,null);
					 ((TextView)title.findViewById(R.id.tv)).setPadding(0, 0, 0, 0);
					 exitDialog.setCustomTitle(title);						

					 LayoutInflater inflater = LayoutInflater.from(this);
						View btn = inflater.inflate(R.layout.item_dialog_btn, null);
						Button btnOk = (Button)btn.findViewById(R.id.btnSure);
						Button btnClose = (Button)btn.findViewById(R.id.btnCancel);

						btnOk.setOnClickListener(new ExitConfirmClickListener(this,exitDialog));
						btnClose.setOnClickListener(new ExitCancelClickListener(this,exitDialog));

						exitDialog.setView(btn);
						
				}
				
				
			  exitDialog.show();
			  return true;
		  }  
		  return super.onKeyDown(keyCode, event);  
	    }

	/**
	 * Does nothing for a null or empty keyword. In number mode, a keyword that parses as a base-10
	 * int is matched against each channel's number, and one that does not parse falls back to a
	 * name search. In program mode, a ProgramSearchTask runs on a background thread behind the
	 * loading dialog.
	 */
	final void search(String keyword){
		if(keyword == null || keyword.length() == 0) return;
		if(searchByNumber){ // by number
			try {
				int searchNumber = Integer.parseInt(keyword, 10);
				ArrayList sameres = new ArrayList(); // search result
				int chCounts = 0;
				if(channels != null) chCounts = channels.size();
				for(int j = 0;j<chCounts;j++){
					// A number in channelNumberMap overrides the record's own chNo.
					Integer number = (Integer)channelNumberMap.get(((FeedRecord)channels.get(j)).id);
					if(number == null) number = ((FeedRecord)channels.get(j)).chNo;
					// The int is autoboxed for equals. For example, "007" parses to 7, so it
					// matches channel 7.
					if(number.equals(searchNumber)){
						sameres.add(channels.get(j));
					}
				}
				int cnt = sameres.size();
				// Zero matches shows a toast, one match loads that channel, and several matches
				// open the picker dialog.
				if(cnt == 0){//Toast
					showToast("沒找到符合的頻道");
				}
				else if(cnt == 1){
					this.loadChannel(((FeedRecord)sameres.get(0)).id, ((FeedRecord)sameres.get(0)).title, ((FeedRecord)sameres.get(0)).groupId);
				}
				else{
					showResultDialog(null,sameres);
				}
			}
			catch (NumberFormatException e) {
				// For example, "abc" does not parse as a number, so it is treated as part of a
				// channel name.
				searchByName(keyword);
			}
		}
		else{
			if(this.loadingDialog == null){
				loadingDialog = this.createLoadingDialog();
			}
			loadingDialog.show();

			Thread loader = new Thread(new ProgramSearchTask(this, keyword));
			loader.start();	
		}

	}
	// by name
	private void searchByName(String keyword){
		// Uses the same three-way outcome as the number search: a toast, a direct load, or the
		// picker dialog.
		int chCounts = 0;
		if(channels != null) chCounts = channels.size();
		ArrayList sameres = new ArrayList();
		for(int j = 0;j<chCounts;j++){
			// This is a case-insensitive substring match, so "news" matches "Evening News".
			if(((FeedRecord)channels.get(j)).title.toLowerCase().indexOf(keyword.toLowerCase()) != -1){
				sameres.add(channels.get(j));
			}
		}
		int cnt = sameres.size();
		if(cnt == 0){//Toast
			showToast("沒找到符合的頻道");
		}
		else if(cnt == 1){
			this.loadChannel(((FeedRecord)sameres.get(0)).id, ((FeedRecord)sameres.get(0)).title, ((FeedRecord)sameres.get(0)).groupId);
		}
		else{
			showResultDialog(null,sameres);
		}

	}

	/**
	 * Returns the placeholder for a null or blank URL and the decoded image on success. Any
	 * exception or OutOfMemoryError is only printed, and null is returned. The network call
	 * blocks, so this belongs off the main thread.
	 */
	public final Bitmap downloadBitmap(String url) {
		if(url == null || url.trim().length() == 0) return placeholderBitmap;

		Bitmap bitmap = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			// decodeStream itself returns null for data it cannot decode.
			bitmap = BitmapFactory.decodeStream(inputStream);
			connection.disconnect();
			inputStream.close();
		}
		catch (SocketTimeoutException e) {
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}	

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_chs, menu);
		return true;
	}

	/**
	 * Every item returns true, including ids that match none of the cases.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.menu_mod:
			intent = new Intent(this,ActivityMod.class);
			startActivity(intent);
			// This screen finishes after opening ActivityMod, so pressing back does not return
			// here.
			finish();
			break;
		case R.id.menu_app: 
			Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");   
			intent = new Intent (Intent.ACTION_VIEW, uri);   
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		// Refresh reloads only the tab in view. For the now tab, it clears every group's entries
		// and scrapes again. For the hot tab, it reloads the current page unless that page is
		// already loading. For the channel list, it just returns to the first page.
		case R.id.menu_refresh:
			// reload now data
			if(currentTab  == TAB_NOW){
				if(loadingDialog == null){
					loadingDialog = this.createLoadingDialog();
				}
				loadingDialog.show();

				int gCnt = 0;
				if(nowGroups != null) gCnt = nowGroups.size();
				for(int i = 0;i< gCnt;i++){
					ArrayList entries = ((NowGroup)nowGroups.get(i)).entries;
					if(entries != null ) entries.clear();
				}

				loadNowChannels();
			}
			else if(currentTab  == TAB_HOT){
				int gCnt = 0;
				if(hotGroupList != null) gCnt = hotGroupList.size();

				// Checks that hotPageIndex is within the group count before it is used to index
				// pages and loadingFlags.
				if(hotPagerAdapter != null && gCnt > this.hotPageIndex){
					LinearLayout elem = (LinearLayout)hotPagerAdapter.pages.get(this.hotPageIndex);
					if(elem != null){
						ListView lv = (ListView)elem.findViewById(R.id.lvFeedList);
						ProgressBar hotPageProgress = (ProgressBar)elem.findViewById(R.id.pbLoading);
						if(lv != null && hotPageProgress != null){
							// Hides the list and shows the page's spinner while the page reloads.
							lv.setVisibility(View.INVISIBLE);
							hotPageProgress.setVisibility(View.VISIBLE);
							if(!hotPagerAdapter.loadingFlags[this.hotPageIndex]) hotPagerAdapter.loadPage(this.hotPageIndex,elem);
						}
					}
				}
			}
			else if(currentTab  == TAB_CH_LIST && tabIndicator != null){
				tabIndicator.setCurrentItem(0);
				chListPager.setCurrentItem(0);
			}

			break;

		case R.id.menu_mysch:
			intent = new Intent(this,ActivitySch.class);
			startActivity(intent);				
			break;
				
		case R.id.menu_about:
			intent = new Intent(this,ActivityAbout.class);
			startActivity(intent);
			break;
		}
		return true;
	}

}
