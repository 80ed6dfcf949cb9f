/*
 * Shows a swipeable pager of program entries passed in the launching intent, one page per entry,
 * and opens it at the entry the caller selected. onCreate turns each TypeFeed extra into a
 * ProgramDetail whose link is built from the entry id, then gives the list to FeedPagerAdapter
 * along with a circle indicator. currentIndex is the entry that the search, share and web-search
 * buttons and the refresh menu item act on. Each of them first checks that feeds exists and that
 * currentIndex is inside it, so a missing or out-of-range index does nothing.
 */
package com.melleno.channeltw;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melleno.channeltw.viewpagerindicator.CirclePageIndicator;
import com.melleno.channeltw.viewpagerindicator.PageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityModInfo extends Activity implements View.OnClickListener{

	private ViewPager pager;
	private FeedPagerAdapter feedAdapter;
	/**
	 * Raw list of ProgramDetail built in onCreate; it stays null when the activity starts without
	 * extras.
	 */
	private ArrayList feeds;
	private TextView titleLabel;
	private TextView subtitleLabel;
	private TextView timeView;
	private LinearLayout youtubeButton;
	private LinearLayout browserButton;
	private LinearLayout shareButton;
	/**
	 * Starts from the "IDX" extra and is not private, so other classes in the package can read or
	 * change it.
	 */
	int currentIndex	= 0;
	/**
	 * Set from the "TYPE" extra: 0 links each entry to its content page by id, and any other value
	 * links it to its category list page.
	 */
	private int feedType	= 0;
	ChannelScraper scraper;
	private AdView adView;
	
	@Override 
	protected void onCreate(Bundle b){
		setContentView(R.layout.content_modinfo);
    	//Ads
    	LinearLayout ll = (LinearLayout)findViewById(R.id.lnAdContainer);
	    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	    ll.addView(adView);
	    adView.loadAd(new AdRequest());
	    //end Ads
		//translucency	
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		titleLabel = (TextView)findViewById(R.id.tvTitle1);
		subtitleLabel = (TextView)findViewById(R.id.tvTitle2);
		timeView = (TextView)findViewById(R.id.tvCurTime);
	   	shareButton = (LinearLayout)findViewById(R.id.btnShare);
	   	browserButton = (LinearLayout)findViewById(R.id.btnBrowser);
	   	youtubeButton = (LinearLayout)findViewById(R.id.btnYoutube);
	   	pager = (ViewPager)findViewById(R.id.vp);
		//all buttons	
		shareButton.setOnClickListener(this);
		youtubeButton.setOnClickListener(this);
		browserButton.setOnClickListener(this);
   	
		Bundle bundle = getIntent().getExtras();
		
		int count 		= 0;
		
		if(bundle!=null){
			// Without this key, count stays 0 and feeds becomes an empty list, so no adapter is
			// created below.
			ArrayList tempfeeds = bundle.getParcelableArrayList("com.melleno.modinfo.feedlist");
			currentIndex = bundle.getInt("IDX", 0);
			feedType = bundle.getInt("TYPE", 0);
			String title1 = bundle.getString("TITLE");
			String title = bundle.getString("TITLE0");

			if(tempfeeds!=null)
				count = tempfeeds.size();
			
			feeds = new ArrayList<ProgramDetail>();
			// Example: with TYPE 0 and an entry id of 42, the link is the content-page address
			// with id=42 appended; the name and image URL are copied unchanged.
			for(int i = 0;i<count;i++){
				ProgramDetail feed = new ProgramDetail();
				if(feedType==0){
					feed.link = "http://mod.cht.com.tw/vod/content.php?id=" + ((TypeFeed)tempfeeds.get(i)).id;
				}else{
					feed.link = "http://mod.cht.com.tw/vod/list.php?catid=" + ((TypeFeed)tempfeeds.get(i)).id;
				}
				feed.name = ((TypeFeed)tempfeeds.get(i)).name;
				feed.imageUrl = ((TypeFeed)tempfeeds.get(i)).imgLink;
				feeds.add(feed);
			}
			
			// A title replaces the layout's text only when its extra holds a non-empty value.
			if(title1!=null && title1.length()>0)
				subtitleLabel.setText(title1);
			
			if(title!=null && title.length()>0)
				titleLabel.setText(title);
		}
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH點mm分");
		timeView.setText(sdf.format(new Date()));
		
		scraper = new ChannelScraper();
		// The pager and indicator are wired only when there is at least one entry; otherwise the
		// pager has no adapter and the refresh item finds feedAdapter null.
		if(feeds!=null && feeds.size()>0){
			feedAdapter = new FeedPagerAdapter(this, this, feeds);
			
			pager.setAdapter(feedAdapter);
			
			PageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
	        mIndicator.setViewPager(pager);
	        // Opens on the caller's entry rather than page 0.
	        mIndicator.setCurrentItem(currentIndex);
	        
			mIndicator.setOnPageChangeListener(new ModInfoPageListener(this));
		}
		
    	super.onCreate(b);
	}
	

    @Override
    protected void onDestroy(){
    	//Ads
    	if (adView != null) {
    	      adView.removeAllViews();
    	     // Destroy the AdView.
    	      adView.destroy();
    	    }
	    //end Ads
     super.onDestroy();
    }
	
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btnYoutube:
			if(feeds!=null && feeds.size()>currentIndex){
				Intent intent = new Intent(this, ActivityYt.class);
				Bundle bundle = new Bundle();
				// Passes only the entry name, as the "KEY" extra, which the search screen uses as
				// its query.
				bundle.putString("KEY", ((ProgramDetail)feeds.get(currentIndex)).name);
				intent.putExtras(bundle);
				startActivity(intent);  
			}
			break;
		case R.id.btnShare:
			if(feeds!=null && feeds.size()>currentIndex){
				ProgramDetail pd = (ProgramDetail)feeds.get(currentIndex);
				
				// An entry with an empty name is not shared.
				if(pd==null || pd.name.length()==0)
					break;

				String name			= pd.name;
				String channelNo 	= pd.channelNo;
				String channelName 	= pd.channelName;
				String startTime 	= pd.startTime;
				String day 			= pd.day;
				String des 			= pd.description;
				String reference 	= pd.link;				
				
				Intent intent=new Intent(Intent.ACTION_SEND);				   
				intent.putExtra(Intent.EXTRA_SUBJECT, pd.name);
				// The fields are joined with CRLF line breaks; string concatenation turns any null
				// field into the text "null".
				intent.putExtra(Intent.EXTRA_TEXT, 
						name + "\r\n" + 
						channelNo + "\r\n" +
						channelName + "\r\n" +
						startTime + "\r\n" + 
						day + "\r\n" + 
						des + "\r\n" +
						"From" +"\r\n" +
						reference +"\r\n" + 
						"\r\nBy\r\n" +"https://play.google.com/store/apps/details?id=com.tw.imagefinder"
						);					    
				intent.setType("text/plain");					    
				// Wrapping the intent in a chooser lets the user pick the receiving app each time.
				startActivity(Intent.createChooser(intent, "分享"));
			}
			break;
		case R.id.btnBrowser:
			if(feeds!=null && feeds.size()>currentIndex){
				Intent searchIntent = new Intent();  
				// ACTION_WEB_SEARCH carries the entry name as its "query" extra.
				searchIntent.setAction(Intent.ACTION_WEB_SEARCH);
				searchIntent.putExtra("query",((ProgramDetail)feeds.get(currentIndex)).name);
				startActivity(searchIntent);
			}
			break;
		}
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_minfo, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_app:      
	        // Opens the store's publisher search; the exception is caught and logged so a device
	        // with no store app doesn't crash.
	        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev"));
	        try {
	        	startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	        	e.printStackTrace();
	        }
	        break;
        case R.id.menu_refresh:
        	// Refresh needs the adapter and an in-range index, because it reads that page's view
        	// from feedAdapter.pageViews.
        	if(feeds!=null && feedAdapter!=null && feeds.size()>currentIndex){
        		LinearLayout layout = (LinearLayout)feedAdapter.pageViews.get(currentIndex);
        		if(layout!=null){
        			// Each page layout carries its FeedViewHolder as its tag; the content is
        			// hidden and the loading view shown before the refetch.
        			FeedViewHolder fvh = (FeedViewHolder)layout.getTag();  
        			if(fvh.loadingView!=null && fvh.contentView!=null){
        				fvh.contentView.setVisibility(View.INVISIBLE);
        				fvh.loadingView.setVisibility(View.VISIBLE);
        			}
	        		// The image and page are refetched only for a page not already loading.
	        		if(!feedAdapter.loading[currentIndex]){
	        			feedAdapter.loadImage(((ProgramDetail)feedAdapter.feeds.get(currentIndex)).imageUrl, fvh.image);
	        			feedAdapter.loadPage(currentIndex, layout);
	        		}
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

        // Returns true for every item, including items not matched above.
        return true;
    }
}
