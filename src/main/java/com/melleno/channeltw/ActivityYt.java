/*
 * Searches for videos by keyword and lists the results, starting with the "KEY" extra and then
 * using typed or spoken queries. Each fetch runs YtSearchTask on a new thread with the keyword and
 * an append flag. The handler built from YtHandlerCallback runs on the main thread. search and the
 * refresh item are blocked while searching is set, but the first load in onCreate is not. With
 * voice search, a single match is searched at once, and several matches are offered in a list
 * dialog.
 */
package com.melleno.channeltw;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityYt extends ActivityCommon implements View.OnClickListener{
	/**
	 * Null until results arrive.
	 */
	ArrayList items			= null;
	ListView feedList;
	View footerView;
	YouTubeFeedParser feedParser;
	/**
	 * The query sent most recently; the refresh item repeats it.
	 */
	String keyword			= "";
	int pageIndex			= 0;
	YtListAdapter feedAdapter;

	private TextView titleView;
	private TextView timeView;
	private LinearLayout searchBar;
	private ImageButton searchButton;
	private ImageButton voiceButton;
	private ImageButton hideSearchButton;
	EditText searchInput;
	private AdView adView;
	
	/**
	 * search and the refresh item test searching before starting a fetch.
	 */
	Boolean loading				= false;
	Boolean searching			= false;

	/**
	 * The handler is created along with the activity on the main thread, so its callback runs
	 * there.
	 */
	Handler handler = new Handler(new YtHandlerCallback(this));
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // 12345 matches the request code used by the voice button; a cancelled or failed
        // recognition is ignored.
        if (requestCode == 12345 && resultCode == RESULT_OK) {
            ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (textMatchList != null) {
            	int count = textMatchList.size();
                // One match is searched directly, two or more open a chooser dialog, and zero
                // matches do nothing.
                if(count==1){
                    searchInput.setText(textMatchList.get(0));
                        
                    //do submit
                    search(textMatchList.get(0));
                }else if(count>0){
	               	//single select
					final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();	
					LinearLayout linearLayout = new LinearLayout(this);
					mAlertDialog.setCustomTitle(createTitleView("是不是要查", 0, mAlertDialog));
					
					ListView listview = new ListView(this);
					AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
					listview.setLayoutParams(layoutParams);
	
					if(textMatchList!=null){
						// The adapter and the click listener share the match list and the dialog.
						SuggestionAdapter adapter = new SuggestionAdapter(this, this, textMatchList, mAlertDialog);
						//Listener
						SuggestionClickListener listener = new SuggestionClickListener(this, textMatchList, mAlertDialog);
						listview.setAdapter(adapter);
						listview.setOnItemClickListener(listener);
					}
					linearLayout.addView(listview);
					mAlertDialog.setView(linearLayout);
					mAlertDialog.show();	
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
    @Override
    protected void onDestroy(){
    	// Releases the adapter before the ads are torn down.
    	if(feedAdapter!=null){
    		feedAdapter.release();
    	}
    	// Ads
    	if (adView != null) {
    	      adView.removeAllViews();
    	     // Destroy the AdView.
    	      adView.destroy();
    	    }
    	//end Ads
     super.onDestroy();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.content_yt);
        // Shown before the first fetch, which starts at the end of onCreate.
        loadingDialog = createLoadingDialog();
        loadingDialog.show();
        //Ads
    	LinearLayout ll = (LinearLayout)findViewById(R.id.lnAdContainer);
	    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	    ll.addView(adView);
	    adView.loadAd(new AdRequest());
	    //end Ads
	    
        titleView = (TextView)findViewById(R.id.tvTitle);
        timeView = (TextView)findViewById(R.id.tvCurTime);
        feedList = (ListView)findViewById(R.id.lvFeeds);
    	searchBar = (LinearLayout)findViewById(R.id.lnSearchBar);
    	voiceButton = (ImageButton)findViewById(R.id.btnVoice);
    	searchButton = (ImageButton)findViewById(R.id.btnSearch);
    	hideSearchButton = (ImageButton)findViewById(R.id.btnHideSearchBar);
    	searchInput = (EditText)findViewById(R.id.etSearch);
    	// The footer is added before any adapter is set, as older ListView versions require, and
    	// starts hidden.
    	footerView = View.inflate(this, R.layout.item_footer_more, null);
		footerView.setOnClickListener(null);
		feedList.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
    	searchButton.setOnClickListener(this);
    	hideSearchButton.setOnClickListener(this);
    	
    	// The empty view is placed in the list's parent. Hiding it after setEmptyView overrides
    	// the visible state that call gives it while no adapter is set, so it stays hidden during
    	// the first load.
    	View emptyListv = View.inflate(this, R.layout.item_empty, null);
		((ViewGroup) feedList.getParent()).addView(emptyListv);
		feedList.setEmptyView(emptyListv);
		emptyListv.setVisibility(View.INVISIBLE);
		
    	feedList.setOnItemClickListener(new YtItemClickListener(this));
    	
    	//voice search
        PackageManager pm = getPackageManager();
        // The voice button is wired only when some activity can handle speech recognition;
        // otherwise it is disabled and removed from the layout.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
        	voiceButton.setOnClickListener(this);
        } else {
        	voiceButton.setEnabled(false);
        	voiceButton.setVisibility(View.GONE);
        }
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	// Without extras, the keyword stays "".
        	keyword = bundle.getString("KEY");
        	searchInput.setText(keyword);
        }
        titleView.setText(keyword);
        
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH點mm分");
    	timeView.setText(sdf.format(new Date()));
    	
        feedParser = new YouTubeFeedParser();
        
		loadFeed(keyword, false);
    }
    
    /**
     * Each call starts its own thread; toAppend is passed to the task unchanged.
     */
    final void loadFeed(String keyword_,Boolean toAppend){
		Thread fetchFeedThread = new Thread(new YtSearchTask(this, keyword_, toAppend));
		fetchFeedThread.start();
    }
    
	@Override 
    public void onClick(View v){
		switch(v.getId()){
	    	case R.id.btnVoice:
			    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
			    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			    // Asks for at most five candidate phrases.
			    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
	    		startActivityForResult(intent, 12345);    
	    		break;
	    	case R.id.btnSearch:
	        	// The input is trimmed, so whitespace alone counts as empty and search ignores it.
	        	search(searchInput.getText().toString().trim());
	        	break;
    		case R.id.btnHideSearchBar:
	        	if(searchBar.isShown()){
	        		searchBar.setVisibility(View.INVISIBLE);
	        	}
	        	break;
		}
    }

    
    /**
     * Null or empty queries are ignored, and while a search is running the query is dropped and a
     * toast is shown instead. Otherwise the keyword and title are updated and a fresh fetch starts
     * with toAppend false.
     */
    final void search(String toSearch){
    	if(toSearch==null || toSearch.length()==0){
    		return;
    	}
    	if(!searching){
			loadingDialog.show();
    		
			keyword 	= toSearch;
    		
    		loadFeed(keyword, false);    
  			titleView.setText(keyword);
    	}else{
    		showToast("搜尋中");
    	}
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_yt, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
        	// Repeats the current keyword as a fresh fetch, not an append.
        	if(!searching){
				loadingDialog.show();
				loadFeed(keyword, false);    
	      	}
        	break;
        case R.id.menu_search:
	        if(searchBar.isShown()){
	        	searchBar.setVisibility(View.INVISIBLE);
	        }else{
	        	searchBar.setVisibility(View.VISIBLE);
	        }
        	break;
        case R.id.menu_app:      
	        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev"));
	        try {
	        	startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	        	e.printStackTrace();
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
