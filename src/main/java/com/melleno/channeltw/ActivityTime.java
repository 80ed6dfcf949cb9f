/*
 * Shows one channel's program guide as an eight-day tabbed pager. It shows a banner ad, or an
 * alternative ad view when the "AMA" preference is "1". The "FROM" extra picks where the data
 * comes from: 1 means the caller passed the day headers and the first day's items, so the pager is
 * built at once. Any other value starts TimeLoadTask on a new thread behind a loading dialog, and
 * onCreate does not build the pager itself. Refresh either reloads the current page through the
 * adapter or runs TimeRefreshTask.
 */
package com.melleno.channeltw;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbetix.ad.AppConnection;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melleno.channeltw.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityTime extends ActivityCommon{
	ArrayList dayList;
	ArrayList dayItems;
	ViewPager pager;
	/**
	 * 1 when the caller supplied the guide data; it stays 0 when there are no extras, so neither
	 * the pager nor a load is started.
	 */
	int from;
	int channelId;
	int groupId;
	String channelName;
	int channelNo;
	private AdView adView;
	/**
	 * Non-null only in the "1" ad mode; the lifecycle methods below test it before forwarding
	 * pause, resume and destroy.
	 */
	private com.velbetix.ad.AdView appAdView = null;
	private LinearLayout adContainer;
	private String amaFlag;
	
	private TextView channelNameView;
	private TextView channelNoView;
	private TextView timeView;
	private ImageView logoView;
	private int iconId;
	private TimePagerAdapter pagerAdapter;
	/**
	 * Index of the day page that the refresh item reloads.
	 */
	int currentIndex 	= 0;
	
	Boolean loading = false;
	
	Handler handler = new Handler(new TimeHandlerCallback(this));
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.content_time);
        
        SharedPreferences sp 	= getSharedPreferences("com.melleno.channeltw", Context.MODE_PRIVATE);
		// A missing preference gives "", which leads to the banner branch; "1".equals also copes
		// with a null value.
		amaFlag 		= sp.getString("AMA", "");
		
		adContainer = (LinearLayout)findViewById(R.id.lnAdContainer);
		
        if(!"1".equals(amaFlag)){
    	    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
    	    adContainer.addView(adView);
    	    adView.loadAd(new AdRequest());
        }else{
        	RelativeLayout rlAdContainer = (RelativeLayout)findViewById(R.id.rlAdContainer);
        	rlAdContainer.setVisibility(View.VISIBLE);
        	adContainer.setVisibility(View.GONE);
        	
        	AppConnection.getInstance(this, rlAdContainer);
			appAdView = new com.velbetix.ad.AdView(this, rlAdContainer);
			
			appAdView.DisplayAd();
        }
        
        channelNameView 	= (TextView)findViewById(R.id.tvChName);
        channelNoView 		= (TextView)findViewById(R.id.tvChNo);
        timeView = (TextView)findViewById(R.id.tvCurTime);
        logoView = (ImageView)findViewById(R.id.ivChLogo);
        pager = (ViewPager)findViewById(R.id.vp);
        channelLoader = new ChannelScraper();
        dateHelper=new DateHelper();
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	// If extras exist but have no "FROM" key, the default of 1 expects the day list and
        	// items to be in the extras.
        	from 	= bundle.getInt("FROM", 1);
        	channelId 	= bundle.getInt("ChId");
    		groupId 	= bundle.getInt("GId");
        	channelNo 	= bundle.getInt("ChNo", 0);
        	iconId 	= bundle.getInt("IconId");
        	channelName 	= bundle.getString("ChName");
        
	        if(from==1){
	        	dayList = bundle.getStringArrayList("DayList");
	        	dayItems = new ArrayList<EpgDay>();
	        	int count = dayList!=null?dayList.size():0;
	        	String header;
	            // Always builds eight days; day i takes the i-th header when there is one,
	            // otherwise "". Example: with three headers, days 3 to 7 get empty headers.
	            for (int i = 0; i <8; i++){
	            	EpgDay d = new EpgDay();
	            	d.index 	= i;
	            	header 		= "";
	            	if(count>0 && i<count){
	            		header = (String)dayList.get(i);
	            	}
	            	d.header 	= header;
	            	
	            	dayItems.add(d);
	            }
	        	((EpgDay)dayItems.get(0)).items = bundle.getParcelableArrayList("com.melleno.channeltw.feed");
	        }else{
	        	// The dialog is created only on this path; the refresh item creates its own.
	        	loadingDialog 	= createLoadingDialog();
	        	loadingDialog.show();
	        	
	        	Thread downloadThread = new Thread(new TimeLoadTask(this));
				downloadThread.start();
	        }
        }
        
        channelNameView.setText(channelName);
        // With from 1, the number shows only when ChNo is non-zero; otherwise channelId is shown,
        // so a start without extras shows Ch.0.
        if(from==1){
	        if(channelNo!=0){
	        	channelNoView.setText("Ch." + channelNo);
	        }
        }else{
        	channelNoView.setText("Ch." + channelId);
        }
        
        logoView.setBackgroundResource(iconId);
        
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH點mm分");
    	timeView.setText(sdf.format(new Date()));
    	
    	if(from==1){
    		setupPager();
    	}

    }

    @Override 
    protected void onPause(){
		if(appAdView != null){
			appAdView.onPause();
		}
        super.onPause();
    }
    @Override 
    protected void onResume(){
		if(appAdView != null){
			// DisplayAd runs on every resume, including the first one right after onCreate.
			appAdView.DisplayAd();
		}
        super.onResume();
    }
 
    @Override
    protected void onDestroy(){
		if(adView!=null){
			adView.destroy();
		}
		
		if(appAdView != null){
			AppConnection.getInstance(this).onDestory();
			appAdView.onDestory();
		}
		
     super.onDestroy();
    }

    /**
     * Needs dayItems; it creates a fresh adapter, puts both the indicator and the pager on the
     * first day, and attaches the page listener through the indicator.
     */
    final void setupPager(){
    	pagerAdapter = new TimePagerAdapter(this, this, dayItems);

    	pager.setAdapter(pagerAdapter);

    	TabPageIndicator mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
    	mIndicator.setViewPager(pager);

    	mIndicator.setCurrentItem(0);
    	pager.setCurrentItem(0);
    	
    	mIndicator.setOnPageChangeListener(new TimePageListener(this));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_time, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_app:      
	        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev"));
	        try {
	        	startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	        	e.printStackTrace();
	        }
	        break;
        case R.id.menu_refresh:
    		// Skipped while loading is set. With from 1, the current page is refetched in place
    		// through the adapter; otherwise the whole guide is refetched by TimeRefreshTask
    		// behind a new loading dialog.
    		if(!loading){
				if(from==1){
					LinearLayout pageView = null;
					// A null dayItems counts as zero, so the bounds check fails and nothing
					// happens.
					int dayCount = dayItems!=null?dayItems.size():0;
					
					if(pagerAdapter!=null && dayCount>currentIndex){
						pageView = (LinearLayout)pagerAdapter.pageViews.get(currentIndex);
					}
					
					if(pageView!=null){
		        		ListView lvFeedList = (ListView)pageView.findViewById(R.id.lvFeedList);
		        		ProgressBar pbLoading = (ProgressBar)pageView.findViewById(R.id.pbLoading);
		        		
		        		if(lvFeedList!=null && pbLoading!=null){
		        			lvFeedList.setVisibility(View.INVISIBLE);
		        			pbLoading.setVisibility(View.VISIBLE);

			        		// Only a page not already loading is refetched, using channelId and
			        		// that page's day header.
			        		if(!pagerAdapter.loading[currentIndex]){
			        			pagerAdapter.loadPage(channelId, ((EpgDay)dayItems.get(currentIndex)).header, currentIndex, pageView);
			        		}
		        		}
					}
				}else{
					loadingDialog 	= createLoadingDialog();
					loadingDialog.show();
					
					Thread downloadThread = new Thread(new TimeRefreshTask(this));
					downloadThread.start();
				}
			}
        	break;
        case R.id.menu_mysch:
    		intent=new Intent(this,ActivitySch.class);
   			startActivity(intent);
    		break;
        case R.id.menu_about:
    		intent=new Intent(this,ActivityAbout.class);
   			startActivity(intent);       	
    		break;
        }

        return true;
    }
}
