/*
 * Shows a fetched advertisement in a dimmed dialog over the host container. setDialogView builds
 * the window, a WebView and an exit button, then starts a GetAdRunnable thread; that thread loads
 * the ad into the WebView and calls showDialog on the UI thread, or calls endDialog if the fetch
 * fails. showDialog adds a loading spinner, hides the container, and may schedule endDialog after
 * stopTime seconds and show the exit button. endDialog stops the WebView, dismisses the dialog and
 * restores the container. The activity, WebView, ids and current advertisement are static, so
 * every instance shares them and the latest setDialogView overwrites them.
 */
package com.Fenravo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class FullScreenAd extends Dialog  {
	private static final String TAG="inFullScreenAd";
	
	/**
	 * Seconds before an auto-closing dialog ends itself, 3 by default; GetAdRunnable overwrites it
	 * from each ad's "s" field, so the value carries over to later dialogs, and 0 or less makes
	 * showDialog show the exit button instead of starting a timer.
	 */
	static int stopTime=3;
	private ViewGroup adLayout, buttonLayout;
	boolean autoClose,exitBtn;
	
	protected Button exitbtn;
	Mobile159adContainer myRootView;
	
	ProgressBar progressbar = null;
	
	/**
	 * The container's context is cast to Activity and also stored in the static field, which
	 * GetAdRunnable and ReturnAdRunnable read through Data.getData.
	 */
	protected FullScreenAd(Mobile159adContainer rootView) {
        super(rootView.getContext());
        myRootView=rootView;
        application=(Activity) rootView.getContext();
	}
	protected FullScreenAd(Mobile159adContainer rootView,int theme) {
        super(rootView.getContext(), theme);
        myRootView=rootView;
        application=(Activity) rootView.getContext();
	}
	
	static Activity application;
	/**
	 * Static, so GetAdRunnable loads content into whichever WebView the most recent setDialogView
	 * created.
	 */
	static WebView webView;
	static String my159appID,myPageID;
	/**
	 * 在新建後必須初始化廣告器
	 * @param appid 本版位的serial ID
	 * @param params 設定廣告視窗的位置與大小
	 * @param autoclose 是否要自動關閉
	 * 
	 */
	protected void setDialogView( int dia_layout,int myAdLayout,int myBtnLayout,int exitDrawable,FrameLayout.LayoutParams params,String appid,String pageID,boolean exit159,boolean autoclose){
		this.my159appID = appid;
		myPageID=pageID;
		this.autoClose=autoclose;
		
		// Without auto-close the exit button is forced on, because otherwise the dialog would have
		// no way to end except errors or link clicks.
		if(autoclose){this.exitBtn=exit159;}else{this.exitBtn=true;}
	
    	// requestWindowFeature must come before setContentView, or Android throws an
    	// AndroidRuntimeException.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(dia_layout);
    	adLayout=(ViewGroup)findViewById(myAdLayout);
    	adLayout.setBackgroundColor(Color.TRANSPARENT);

    	// The window takes the ad's width and height, and with FLAG_DIM_BEHIND the activity behind
    	// it is darkened by 0.9.
    	WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
    	lpWindow.height=params.height;
    	lpWindow.width=params.width;
    	lpWindow.dimAmount = 0.9f;
    	getWindow().setAttributes(lpWindow);
    	
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	
    	webView=new AdView(application);
    	setMyView(webView);
    	exitbtn=new Button(application);
    	// A zero drawable id means no image, so a text button is used; its size is 40
    	// density-independent pixels, for example 80 px at density 2.0.
    	if(exitDrawable==0){
    		exitbtn.setText(" X ");
    		exitbtn.setWidth((int) (40*Utils.density));
    		exitbtn.setHeight((int) (40*Utils.density));
    		
    	}else{
    		exitbtn.setBackgroundResource(exitDrawable);
    	}
    	adLayout.addView(webView,params);
    	// The fetch thread reaches the dialog only through posts to the UI thread, so showDialog
    	// runs after the button layout below has been resolved.
    	new Thread(new GetAdRunnable(my159appID, myPageID,this)).start();
    	
    	// With no separate button layout, the button goes into the ad layout with 45 × 45 dp
    	// LinearLayout params.
    	if (myBtnLayout==0) {
			buttonLayout=adLayout;
			LinearLayout.LayoutParams myBtnparams = new LinearLayout.LayoutParams((int) (45*Utils.density), (int) (45*Utils.density));
			exitbtn.setLayoutParams(myBtnparams);
		}else {
			buttonLayout=(ViewGroup)findViewById(myBtnLayout);
		}
    	buttonLayout.setBackgroundColor(Color.TRANSPARENT);
    	
	}
	final void showDialog() {
		super.show();
		/* add a progress bar untill web view come out */
		progressbar = new ProgressBar(getContext());
		adLayout.addView(progressbar, new FrameLayout.LayoutParams(80, 80,  android.view.Gravity.CENTER));
		// Calls the container's visibility callback directly with INVISIBLE; endDialog reverses
		// this with VISIBLE, and Data.fullScreenAdShow is kept in step both ways.
		myRootView.onWindowVisibilityChanged(View.INVISIBLE);
		Data.fullScreenAdShow=true;
		if(this.autoClose){
			// For example, stopTime 3 posts endDialog after 3000 ms; stopTime 0 posts nothing and
			// forces the exit button instead.
			if(stopTime>0){
				new Handler().postDelayed(new Runnable() {
					public void run() {
						endDialog();
					}
				}, stopTime*1000);
			}
			else{
				exitBtn=true;
			}
		}
		/* show the exit button */
		if(exitBtn){showbtn();}
	}
	/**
	 * Reached from the timer, load errors, link clicks and fetch failures, so it can run more than
	 * once; the isShowing check guards only dismiss, while prepareData and the visibility reset
	 * run on every call.
	 */
	protected void endDialog() {
		webView.stopLoading();
		webView.clearView();
		if (isShowing()) {
			dismiss();
		}
		myRootView.prepareData();
		myRootView.onWindowVisibilityChanged(View.VISIBLE);
		Data.fullScreenAdShow=false;
	}
	
	/**
	 * Fades the button in from 0.1 to full opacity over 500 ms; adding a view that already has a
	 * parent throws IllegalStateException, so this must run once per dialog.
	 */
	protected void showbtn() {
		Animation mAnimation = new AlphaAnimation(0.1f, 1.0f);
		mAnimation.setDuration(500);
		exitbtn.setAnimation(mAnimation);
		buttonLayout.addView(exitbtn);
	}
	
	private void setMyView(WebView webview) {
		// Activity.setProgress takes 0 to 10000, so a page progress of 50 becomes 5000; the
		// spinner is null until showDialog creates it, is hidden at 100 and is shown again if a
		// later load reports less.
		webview.setWebChromeClient(new WebChromeClient(){
				@Override 
				public void onProgressChanged(WebView view, int newProgress) {
					((Activity)view.getContext()).setProgress(newProgress * 100);
					if(progressbar==null){
					}else {
						if(newProgress==100){
							progressbar.setVisibility(View.GONE);
							if(Utils.deBug){Log.v(TAG, "download finish");}
						}else{
							if(progressbar.getVisibility()==View.GONE){
							progressbar.setVisibility(View.VISIBLE);
							}
						}
						
					}
				}
		});
		webview.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideKeyEvent(WebView view,KeyEvent event) {
					return super.shouldOverrideKeyEvent(view, event);
				}
				
				// Each resource the WebView loads is fetched a second time with a separate GET on
				// a new thread; a failed request, which leaves resp null, or any status other than
				// 200 closes the dialog on the UI thread if it is still showing.
				@Override
				public void onLoadResource(WebView view, final String url) {
					new Thread(new Runnable() {
						public void run() {
							HttpGet httpGet=new HttpGet(url);
							HttpClient client=new DefaultHttpClient();
							HttpResponse resp = null;
							try {
								resp = client.execute(httpGet);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if(resp == null || resp.getStatusLine().getStatusCode() != 200){
								application.runOnUiThread(new Runnable() {
									public void run() {
										if (isShowing()) {
											endDialog();
										}
									}
								});
							}
						}
					}).start();
				super.onLoadResource(view, url);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					endDialog();
				}
				
				// The first prefix that matches wins; it is found anywhere by indexOf but cut by
				// its length from the start, so "call:0912" dials "tel:0912". Links with none of
				// these prefixes open nothing, but they are still reported and still close the
				// dialog. Returning true keeps the WebView from navigating.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {
					Intent intent = null;
					if(url.indexOf("call:")!=-1){
						String phone = url.substring(5);
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
					}else if(url.indexOf("map:")!=-1){
						String geo = url.substring(4);
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"+geo));
					}else if(url.indexOf("download:")!=-1){
						String link= url.substring(9);
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
					}else if(url.indexOf("web:")!=-1){
						String link= url.substring(4);
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
					}else if(url.indexOf("youtube:")!=-1){
						String link = url.substring(8);
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
					}
					// Reports the click for the id of the last fetched ad, on its own thread,
					// before the intent is launched.
					new Thread(new ReturnAdRunnable(myAdc.id, my159appID,myPageID)).start(); // 回報點擊廣告

					if (intent != null) {
						getContext().startActivity(intent);
					}
					endDialog();
					return true;
				}
		});
	}
	
	
	
	/**
	 * Filled in place by GetAdRunnable; it is created once and then reused and overwritten by each
	 * fetch.
	 */
	static advertisement myAdc;

}
