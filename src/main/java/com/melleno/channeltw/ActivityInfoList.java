/*
 * Shows one or more programme entries, passed in as intent extras, as pages of a ViewPager with a
 * circle page indicator, under up to three title lines and the current time. Intent extras become
 * a typeInfos list, which is handed to InfoPagerAdapter together with the raw infoList. The index
 * field selects the entry that the share, YouTube, web-search, add-to-schedule and refresh actions
 * work on, and each action first checks it against typeInfos.size(). Adding to the schedule turns
 * the entry's time text into epoch seconds through DateHelper and stores a ProgramInfo through
 * ChannelDbHelper.
 */
package com.melleno.channeltw;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbetix.ad.AppConnection;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melleno.channeltw.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityInfoList extends Activity implements OnClickListener{

	private String adMode;
	private AdView googleAdView;
	private LinearLayout adContainer;
	
	private String title1 = "";
	private String title2 = "";
	private String title3 = "";
	private TextView titleView1;
	TextView titleView2;
	TextView titleView3;
	private TextView curTimeView;
	private LinearLayout shareButton;
	private LinearLayout browserButton;
	private LinearLayout youtubeButton;

	private ViewPager pager;

	/**
	 * Starts from the IDX extra and is also the page the indicator opens on.
	 */
	int index = 0;
	/**
	 * Source code from the FROM extra. Below 11, entries carry channel, type, description and URL.
	 * At exactly 11, times come with the AIRDATE extra. Above 11, each time string also holds the
	 * name.
	 */
	int fromSource;
	/**
	 * Used as the channel number only when fromSource is 1 or 11.
	 */
	private int chNo;
	private String airDate;
	private ArrayList infoList;
	private ArrayList typeInfos;
	/**
	 * Per-entry channel numbers, read at index for every other source.
	 */
	private ArrayList chNoList;
	ArrayList chNames;
	ChannelScraper infoHelper;
	/**
	 * Created lazily at the first add-to-schedule, together with dateHelper, so dateHelper is set
	 * whenever scheduleDb is.
	 */
	private ChannelDbHelper scheduleDb;
	private InfoPagerAdapter pagerAdapter;
	private DateHelper dateHelper;

	/**
	 * Stays null when the AdMob banner is used, which is why the lifecycle methods check it.
	 */
	private com.velbetix.ad.AdView velbetixAdView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.content_info_list);

		SharedPreferences settings = getSharedPreferences("com.melleno.channeltw", Context.MODE_PRIVATE);
		adMode = settings.getString("AMA", "");
		// The stored setting is overridden, so the AdMob banner is always used
		adMode = "-1";
		adContainer = (LinearLayout) findViewById(R.id.lnAdContainer);
		// Any value other than "1" selects the AdMob banner in the linear container.
		if(!"1".equals(adMode)){
			googleAdView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			adContainer.addView(googleAdView);
			googleAdView.loadAd(new AdRequest());
		}else{
			//AppMa廣告初始化參數
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.rlAdContainer);
			layout.setVisibility(View.VISIBLE);
			adContainer.setVisibility(View.GONE);
			AppConnection.getInstance(this, layout);
			velbetixAdView = new com.velbetix.ad.AdView(this, layout);
			velbetixAdView.DisplayAd();
		}

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		titleView1 = (TextView) findViewById(R.id.tvTitle1);
		titleView2 = (TextView) findViewById(R.id.tvTitle2);
		titleView3 = (TextView) findViewById(R.id.tvTitle3);
		curTimeView = (TextView) findViewById(R.id.tvCurTime);
		shareButton = (LinearLayout) findViewById(R.id.btnShare);
		browserButton = (LinearLayout) findViewById(R.id.btnBrowser);
		youtubeButton = (LinearLayout) findViewById(R.id.btnYoutube);

		pager = (ViewPager) findViewById(R.id.vp);

		shareButton.setOnClickListener(this);
		youtubeButton.setOnClickListener(this);
		browserButton.setOnClickListener(this);

		Intent itFrom = this.getIntent();
		Bundle bundle = itFrom.getExtras();
		// Without extras the titles stay empty and typeInfos stays null, so no adapter is set and
		// every action below does nothing.
		if (bundle != null) {
			title1 = bundle.getString("TITLE1");
			title2 = bundle.getString("TITLE2");
			title3 = bundle.getString("TITLE3");
			index = bundle.getInt("IDX");
			fromSource = bundle.getInt("FROM");
			infoList = bundle
					.getStringArrayList("com.melleno.channeltw.infolist");
			chNames = bundle
					.getStringArrayList("com.melleno.channeltw.infolist.chname");
			chNo = bundle.getInt("ChNo");
			chNoList = bundle.getIntegerArrayList("com.melleno.channeltw.infolist.chnolist");
			airDate = bundle.getString("AIRDATE");

			// The title and time lists are paired by position, so the time list must have at least
			// as many items as the title list.
			if (fromSource >= 11) {
				ArrayList<String> titles = bundle
						.getStringArrayList("com.melleno.channeltw.info.namelist");
				ArrayList<String> times = bundle
						.getStringArrayList("com.melleno.channeltw.info.timelist");

				typeInfos = new ArrayList();

				for (int i = 0, count2=titles.size(); i < count2; i++) {

					TypeInfo info = new TypeInfo();
					info.name = titles.get(i);
					info.time = times.get(i);
					// Every entry from these sources is labelled with the first title as its
					// channel name.
					info.channelName = title1;
					typeInfos.add(info);
				}
				
				ImageView img = (ImageView)findViewById(R.id.ivChLogo);
				img.setImageResource(R.drawable.mod);

				

			} else if (infoList != null) {
				// One empty TypeInfo per infoList element keeps both lists the same length for the
				// adapter.
				typeInfos = new ArrayList();
				for (int i = 0, count2=infoList.size(); i < count2; i++) {
					typeInfos.add(new TypeInfo());
				}
			}

		}

		// A null or empty title leaves the layout's default text in place.
		if (title1 != null && title1.length() > 0) {
			titleView1.setText(title1);
		}

		if (title2 != null && title2.length() > 0) {
			titleView2.setText(title2);
		}

		if (title3 != null && title3.length() > 0) {
			titleView3.setText(title3);
		}

		// Formats year, month, day, hour and minute with Chinese unit characters on a 24-hour
		// clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH點mm分");
		
		curTimeView.setText(sdf.format(new Date()));

		infoHelper = new ChannelScraper();

		// The adapter and indicator are wired only when there is at least one entry.
		if (typeInfos != null && typeInfos.size() > 0) {
			pagerAdapter = new InfoPagerAdapter(this,
					this, typeInfos, infoList);
			pager.setAdapter(pagerAdapter);
			CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			indicator.setCurrentItem(this.index);
			indicator.setOnPageChangeListener(new PageChangeListener(this));
		}

		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Only the alternative ad view needs pausing. The AdMob view is left alone.
	 */
	@Override
	protected void onPause(){
		if(velbetixAdView!=null){
			velbetixAdView.onPause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		if(velbetixAdView!=null){
			velbetixAdView.DisplayAd();
		}
		super.onResume();
	}
	
	/**
	 * Releases whichever ad view was created.
	 */
	@Override
	protected void onDestroy(){
		if(googleAdView!=null){
			googleAdView.removeAllViews();
			googleAdView.destroy();
		}
		
		if(velbetixAdView!=null){
			AppConnection.getInstance(this).onDestory();
			velbetixAdView.onDestory();
		}		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShare:
			// Shares the current entry as plain text with the subject "name-time". For sources
			// below 11 it adds channel, type, description and the source URL.
			if (typeInfos != null && typeInfos.size() > index) {
				TypeInfo info = (TypeInfo) typeInfos.get(index);
				if (info != null && info.name.length() != 0) {
					
					StringBuilder msg = new StringBuilder();
					msg.append(info.name).append("\r\n");
					msg.append(info.time).append("\r\n");
					if(fromSource < 11){
						msg.append(info.channelName).append("\r\n");
						msg.append(info.type).append("\r\n");
						msg.append(info.description).append("\r\nFrom\r\n");
						// replace swaps every occurrence of "mobile" in the URL for "www", not
						// only the host part.
						msg.append(info.url.replace("mobile", "www"));
					}
					
					
					msg.append("\r\n\r\nBy\r\nhttps://play.google.com/store/apps/details?id=com.tw.imagefinder");

					// create the send intent
					Intent shareIntent = new Intent(
							android.content.Intent.ACTION_SEND);

					// set the type
					shareIntent.setType("text/plain");

					// add a subject
					shareIntent
							.putExtra(
									android.content.Intent.EXTRA_SUBJECT,
									new StringBuilder(info.name).append("-")
											.append(info.time).toString());

					// build the body of the message to be shared
					String shareMessage = msg.toString();

					// add the message
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							shareMessage);

					// start the chooser for sharing
					startActivity(Intent.createChooser(shareIntent, "分享"));
				}
				
			}
			break;
		case R.id.btnYoutube:
			if (typeInfos != null && typeInfos.size() > index) {
				// Passes the entry name under KEY to ActivityYt.
				Intent it = new Intent(ActivityInfoList.this, ActivityYt.class);
				Bundle bundle = new Bundle();
				bundle.putString("KEY", ((TypeInfo) typeInfos.get(index)).name);
				it.putExtras(bundle);
				startActivity(it);
			}

			break;
		case R.id.btnBrowser:
			// Starts a web search with the entry name as the query.
			if (typeInfos != null && typeInfos.size() > index) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_WEB_SEARCH);
				intent.putExtra(SearchManager.QUERY,
						((TypeInfo) typeInfos.get(index)).name); // query contains
																// search string

				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action
		// bar if it is present.
		getMenuInflater().inflate(R.menu.menu_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_app:
			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:SampleApps"));
			// A device without a store app throws ActivityNotFoundException, which is caught and
			// only logged.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;

		case R.id.menu_addsch:

			if (typeInfos != null && typeInfos.size() > index) {

				if (scheduleDb == null) {
					scheduleDb = new ChannelDbHelper(this);
					dateHelper = new DateHelper();
				}

				TypeInfo info = (TypeInfo) typeInfos.get(index);
				ProgramInfo pi = new ProgramInfo();
				pi.chName = info.channelName;
				// chType is 1 for sources below 11 and 2 for the others.
				pi.chType = fromSource<11?1:2;
				Integer tmpCh = 0;
				if(fromSource==1 || fromSource==11)
					tmpCh = chNo;
				else{
					if(chNoList!=null && chNoList.size()>index)
						tmpCh = (Integer)chNoList.get(index);
				}
				
				// A null element from chNoList falls back to 0 rather than failing on unboxing.
				pi.channelNo = tmpCh!=null?tmpCh:0;
				pi.progName = info.name;
				
				try {
					
					if(fromSource < 11){
						// time holds "<date>(<weekday>) <start>~<end>"
						String[] tmp = info.time.split(" ");
						String date = "";
						// For "<day>(<weekday>) 20:00~21:00", date becomes "<day>", progTime
						// becomes "20:00~21:00" and the start time is "20:00". Without a space,
						// progTime keeps its prior value, and any exception from parsing lands in
						// the catch below.
						if (tmp.length > 1) {
							pi.progTime = tmp[1];
							date = tmp[0].split("[(]")[0];
						}
						
						String timeTmp = "";
						// Date.getYear() counts from 1900, so adding 1900 gives the calendar year,
						// and the date reads "<year>-<day text>".
						date = new StringBuilder((new Date().getYear() + 1900)+"").append("-").append(date).toString();
						// The start time is the text before "~". For "20:00~21:00" that is
						// "20:00".
						timeTmp = new StringBuilder(date).append(" ").append(pi.progTime.split("~")[0]).toString();
					
						
						// The second argument is 1 for the date-only string and 2 for the
						// date-and-time string, the same as in the other branches.
						pi.date = dateHelper.toEpochSeconds(date, 1);
						pi.dateTime = dateHelper.toEpochSeconds(timeTmp, 2);
						pi.dateLabel = dateHelper.weekdayLabel(date);
						
					}else if(fromSource == 11){
						// For source 11 the AIRDATE extra supplies the date, and info.time is used
						// whole as both progTime and start time.
						String date = dateHelper.normalizeDate(airDate);
						String timeTmp = "";
						timeTmp = new StringBuilder(date).append(" ").append(info.time).toString();
						pi.progTime = info.time;
						pi.date = dateHelper.toEpochSeconds(date, 1);
						pi.dateTime = dateHelper.toEpochSeconds(timeTmp, 2);
						pi.dateLabel = dateHelper.weekdayLabel(date);
					}else{
						
						// Here info.time reads like "20:00 News". The first five characters become
						// progTime "20:00~", and the name starts at index 6. Times of five
						// characters or fewer keep the name and leave progTime unchanged.
						if(info.time.length() > 5){
							pi.progTime = new StringBuilder(info.time.substring(0, 5)).append("~").toString();
							pi.progName = info.time.substring(6);
							
						}
						// Entries from sources above 11 are always dated today.
						String date = dateHelper.today();
						String timeTmp = new StringBuilder(date).append(" ").append(pi.progTime).toString();
						pi.date = dateHelper.toEpochSeconds(date, 1);
						pi.dateTime = dateHelper.toEpochSeconds(timeTmp, 2);
						pi.dateLabel = dateHelper.weekdayLabel(date);
						
					}
				
					
					
					// The database is opened for this single insert and closed right after. The
					// success toast appears only when a database was returned.
					SQLiteDatabase db = scheduleDb.getWritableDatabase();

					if (db != null) {
						ChannelDbHelper.insertSchedule(db, pi);
						if (db != null && db.isOpen()) {
							db.close();
						}
						showToast("新增完成");
					}
					
					

				} catch (Exception e) {
					// Any exception from splitting, date conversion or the insert shows the
					// failure toast. Nothing else is reported.
					showToast("新增失敗，資訊不足");
				}

			}

			break;
		case R.id.menu_mysch:
			Intent it = new Intent(this, ActivitySch.class);
			startActivity(it);
			break;
		case R.id.menu_about:
			Intent itAbout = new Intent(this, ActivityAbout.class);
			startActivity(itAbout);
			
			break;

		case R.id.menu_refresh:
			// Refresh does nothing for source 11.
			if (fromSource != 11) {

				Object o = null;
				LinearLayout ll = null;
				ProgressBar pb;

				if (typeInfos != null && pagerAdapter != null
						&& typeInfos.size() > index) {
					// The adapter's page view for the current index has its main content hidden
					// and its progress bar shown before reloading.
					o = pagerAdapter.pages.get(index);
					if (o != null) {
						ll = (LinearLayout) o;
						LinearLayout loading = (LinearLayout) ll
								.findViewById(R.id.lnMain);
						pb = (ProgressBar) ll.findViewById(R.id.pbLoading);
						if (loading != null && pb != null) {
							loading.setVisibility(View.INVISIBLE);
							pb.setVisibility(View.VISIBLE);
						}

						// loadItem runs only while pagerAdapter.loading[index] is false, so a load
						// is not started again while that flag is set.
						if (!pagerAdapter.loading[index]) {
							pagerAdapter.loadItem(index, ll);
						}

					}
				}
			}
			break;
		}

		// Returns true for every item, including ids no case handles.
		return true;
	}

	

	/**
	 * Shows a short toast in this activity's context.
	 */
	private void showToast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
