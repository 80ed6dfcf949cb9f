/*
 * A WebView that shows a banner ad image from a URL and, once that image has loaded, turns a tap
 * into a click report and opens WebViewActivity. setAdData checks the image URL with a blocking
 * HEAD request and posts the load to the main thread. AdWebViewClient watches the loads and sets
 * couldClicked only when the image URL finishes without an error. The touch listener acts only
 * while couldClicked is 1.
 */
package com.velbetix.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.velbetix.ad.AppConnection;
import com.velbetix.ad.WebViewActivity;
import com.velbetix.ad.controller.ActionManager;
import com.velbetix.ad.model.AdData;
import com.velbetix.ad.model.UserInfoData;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdWebView extends WebView {

	AdData				data 	= null;
	/**
	 * Set to 1 only after the ad image URL finishes loading without an error. A touch sends the
	 * click event and opens the page only while it is 1.
	 */
	short 		couldClicked 	= 0;
	/**
	 * Static, so each new AdWebView overwrites it, and every instance starts its activity with the
	 * context given most recently.
	 */
	public static Context 		contextView;
	/**
	 * Index passed along with the click report; it is replaced by each setAdData call.
	 */
	String				_tempIndex=	"0";
	/**
	 * 创建对象
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public AdWebView(Context context) {
		super(context);
		contextView = context;

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		// 可以进行JavaScript设置
		getSettings().setJavaScriptEnabled(true);
		// 使用宽视口
		getSettings().setUseWideViewPort(true);
		// 以概览模式载入页面
		getSettings().setLoadWithOverviewMode(true);
		// 不允许打开新的视窗
		getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		// 不禁止从网络下载图片
		getSettings().setBlockNetworkImage(false);
		// 则WebView会自动下载图片，并且显示。
		getSettings().setLoadsImagesAutomatically(true);

		// 背景透明
		this.setBackgroundColor(Color.TRANSPARENT);

		// 给控件设置一个客户端
		setWebViewClient(new AdWebViewClient(this));

		// 设置显示的参数
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(params);

		// UP and MOVE events are consumed, so the WebView never sees them, while DOWN and other
		// actions return false and go to the WebView. A click is acted on only on UP.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UserInfoData userInfo = null;
				
				// 如果点击的时间
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// couldClicked becomes 1 only after the page whose URL equals data's image URL
					// has loaded, so data is set at this point.
					if(couldClicked == 1){
					    userInfo = new UserInfoData();
					    userInfo.setActionType(UserInfoData.ACTION_TYPE_CLICKED);
					    userInfo.setAppID(AppConnection.getAppID());
					    userInfo.setAdType(UserInfoData.AD_TYPE_BANNER);
				    	userInfo.setAdID(data.getAdID());
				    	userInfo.setCY("");
				    	userInfo.setLat("");
				    	userInfo.setLon("");
					    userInfo.setAdLayout(data.getLayoutNo());
					    userInfo.setTime(AppConnection.getTimeNow());
					    userInfo.setUserID(AppConnection.getDeviceID());
					    userInfo.setContent(data.getClickURL());
					    ActionManager.actionASync(_tempIndex, userInfo);
					    
						// 打开相应浏览器
					    Intent intent = new Intent(contextView, WebViewActivity.class);
					    // The click URL, ad id and layout number are sent as extras to the new
					    // activity.
					    intent.putExtra("url", data.getClickURL());
					    intent.putExtra("adid", data.getAdID());
					    intent.putExtra("ad_layout_no", data.getLayoutNo());
				    	contextView.startActivity(intent);
					}
				} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * 设定广告内容
	 */
	public boolean setAdData(final AdData ad_data,String tempIndex) {
		
		boolean ret = false;
		// Taps are ignored from here until the new image finishes loading.
		couldClicked = 0;
		data = ad_data;
		_tempIndex		=	tempIndex;
		// Only http URLs whose HEAD request returns 200 are loaded; otherwise this returns false
		// without loading. The HEAD request blocks the calling thread; the load itself is posted
		// to the UI thread, where WebView methods must run.
		if (data.getImageURL().startsWith("http://")
				&& getRespStatus(data.getImageURL()) == 200) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					loadUrl(ad_data.getImageURL());
				}
			});
			// True means only that the load was posted, not that it succeeded.
			ret = true;
		}

		return ret;
	}

	/**
	 * Returns the HTTP status of a HEAD request, or -1 on an IOException; for example, a 404 makes
	 * setAdData return false.
	 */
	private int getRespStatus(String url) {
		int ret = -1;

		try {
			HttpHead req = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();

			ret = client.execute(req).getStatusLine().getStatusCode();
			client.getConnectionManager().shutdown();
		} catch (IOException e) {
		}

		return ret;
	}

	public AdData getAdData() {
		return data;
	}

	/**
	 * WebView处理类
	 */
	class AdWebViewClient extends WebViewClient {
		/**
		 * error_code carries state across the callbacks of a load: an error recorded between
		 * onPageStarted and onPageFinished keeps clicks disabled.
		 */
		final AdWebView adWebView;
		int error_code = 0;

		AdWebViewClient(AdWebView insideWebView) {
			adWebView = insideWebView;
		}

		/**
		 * 错误处理
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			error_code = errorCode;
			if (errorCode == ERROR_FILE_NOT_FOUND) {
				System.out.println("url = " + failingUrl);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Only a load of the ad image URL resets the error and the click state; other pages
			// leave couldClicked as it is.
			if (url.equals(adWebView.getAdData().getImageURL())) {
				error_code = 0;
				adWebView.couldClicked = 0;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// If the image load failed, for example with a host lookup error, error_code is
			// nonzero and couldClicked stays 0.
			if (error_code == 0) {
				if (url.equals(adWebView.getAdData().getImageURL())) {
					adWebView.couldClicked = 1;
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Clears any recorded error and returns false, so the WebView loads the new URL
			// itself.
			error_code = 0;
			return false;
		}

	}

}
