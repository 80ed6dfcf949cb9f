/*
 * Shows the user's saved schedule in a titled pager, loads it on a background thread and offers a
 * bulk removal. loadFeeds shows the loading dialog and starts SchLoadTask, and the remove-all item
 * starts SchRemoveAllTask. The loading and removing flags stop a second task of the same kind from
 * starting while one is marked as running. setupPager reads feeds, so it has to run after feeds
 * has been filled.
 */
package com.melleno.channeltw;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melleno.channeltw.viewpagerindicator.TitlePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivitySch extends ActivityCommon implements View.OnClickListener{
	
	ArrayList feeds;
	ChannelDbHelper scheduleDb;
	SchPagerAdapter pagerAdapter;
	ViewPager pager;
	CalendarHelper calendarHelper;
	private TextView timeView;
	/**
	 * Boxed flags set to true when a task starts; while a flag is set, the matching action does
	 * nothing.
	 */
	Boolean loading = false;
	Boolean removing = false;
	private AdView adView;
	
	/**
	 * The handler is created along with the activity on the main thread, so its callback runs
	 * there and can touch views.
	 */
	Handler handler = new Handler(new SchHandlerCallback(this));
	
	@Override
	public void onClick(View v){
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.content_sch);
    	//Ads
    	LinearLayout ll = (LinearLayout)findViewById(R.id.lnAdContainer);
	    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	    ll.addView(adView);
	    adView.loadAd(new AdRequest());
	    //end Ads
        timeView = (TextView)findViewById(R.id.tvCurTime);
        pager = (ViewPager)findViewById(R.id.vp);
        // Created before loadFeeds, because loadFeeds shows it.
        loadingDialog	= createLoadingDialog(); 
        scheduleDb = new ChannelDbHelper(this);
        // Starts the first load; dateHelper and calendarHelper are assigned only afterwards, while
        // the task runs on its own thread.
        loadFeeds();
        
        dateHelper=new DateHelper();
        calendarHelper=new CalendarHelper(this);
    }

    private void loadFeeds(){
    	if(!loading){
    		loading = true;
			loadingDialog.show();
			
			// The load runs off the main thread; the timestamp below is refreshed each time a load
			// is accepted.
			Thread downloadThread = new Thread(new SchLoadTask(this));
			downloadThread.start();
    		
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH點mm分");
			timeView.setText(sdf.format(new Date()));
    	}
    }
 
    @Override
    protected void onDestroy(){
    	// Ads
    	if (adView != null) {
    	      adView.removeAllViews();
    	     // Destroy the AdView.
    	      adView.destroy();
    	    }
    	//end Ads
    	super.onDestroy();
    }

    // Builds the pager for the loaded schedule and selects the first page
    final void setupPager(){
    	// A new adapter replaces any earlier one, so each rebuild recreates all pages and the
    	// indicator returns to the first.
    	pagerAdapter = new SchPagerAdapter(this, this, feeds);
    	pager.setAdapter(pagerAdapter);
    	TitlePageIndicator mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
    	mIndicator.setViewPager(pager);
    	mIndicator.setCurrentItem(0);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sch, menu);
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
        	loadFeeds();
        	break;
        case R.id.menu_about:
    		intent=new Intent(this,ActivityAbout.class);
   			startActivity(intent);       	
    		break;
        case R.id.menu_removeall:
        	// A null or empty schedule leaves nothing to remove, so no task starts.
        	int count = feeds!=null?feeds.size():0;
        	if(count>0 &&!removing){
        		loadingDialog.show();
        		removing = true;
    			// The task receives the count taken at this moment.
    			Thread downloadThread = new Thread(new SchRemoveAllTask(this, count));
    			downloadThread.start();
        	}
       	break;
        }

        return true;
    }
    
	/**
	 * Type 0 wires the close button to the given dialog when there is one; any other type hides
	 * the button.
	 */
	@Override 
	protected final View createTitleView(String title, int type, AlertDialog dialog){
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = null;
		view = inflater.inflate(R.layout.item_dialog_title_close, null);		
		TextView tv = (TextView)view.findViewById(R.id.tv);
		tv.setSingleLine(true);
		tv.setText(title);
		ImageButton btn = (ImageButton)view.findViewById(R.id.btnClose);
		switch(type){
		case 0:
			if(dialog!=null)
				btn.setOnClickListener(new DialogCloseListener(this, dialog));
			break;
		default:
			btn.setVisibility(View.GONE);
			break;
		}
		return view;
	}
}
