/*
 * Shows the target of an advertisement click. The starting Intent carries "url", "adid" and
 * "ad_layout_no". A url that does not start with "http" is treated as an app package name: it
 * opens the market store page and this activity closes. Any other url loads in a full WebView with
 * a spinner over it. Once a page is showing, each further link is reported through ActionManager
 * as an inner-web action and opened outside the WebView.
 */
package com.velbetix.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbetix.ad.controller.ActionManager;
import com.velbetix.ad.model.UserInfoData;

public class WebViewActivity extends Activity implements View.OnClickListener {

	final String OFFERS = "adWebView"; 
	private TextView left_icon;
	ProgressBar progressBar;
	/**
	 * Both start as "0" and are overwritten from the Intent in initView. A missing extra leaves
	 * them null.
	 */
	String adid = "0", adLayout = "0";
	
	WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(100, 100);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.setLayoutParams(rlp);

		webView = new WebView(this);

		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarParams);
		progressBar.setVisibility(View.VISIBLE);

		rl.addView(webView);
		// Added after the WebView, so the spinner draws on top of it until the first page
		// finishes.
		rl.addView(progressBar);

		this.setContentView(rl);

		// Runs after setContentView, because initView may hide progressBar and finish the activity
		// at once.
		initView();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AppWebViewClient());

		String url = getIntent().getStringExtra("url");
		adid = getIntent().getStringExtra("adid");
		adLayout = getIntent().getStringExtra("ad_layout_no");
		if (!url.startsWith("http")) {	// 如果是到 play store 下載
			// url 為 APP 的 package name

			// 開啟 google play
			startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + url)
						)
					);
			
			if (null != progressBar) {
				progressBar.setVisibility(View.GONE);
			}
			// The spinner is hidden first. Closing leaves only the store page in front.
			finish();	// finish 此 Activity
		} else {	// 如果是正常網址
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == left_icon) {	// 如果是按到 left_icon 的話
			finish();
		}
	}

	class AppWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The WebView has no current URL while the first page is still loading, so redirects
			// of that load stay inside it. Links followed after that go to an external viewer.
			if (view.getUrl() == null) {
				view.loadUrl(url);
			} else {

				UserInfoData userdata = new UserInfoData();
				userdata.setActionType(UserInfoData.ACTION_TYPE_URL_INNER_WEB);
				userdata.setAppID(AppConnection.getAppID());
				userdata.setAdType(UserInfoData.AD_TYPE_BANNER);
				userdata.setAdID(adid);
				userdata.setAdLayout(adLayout);
				userdata.setCY("aa");
				userdata.setLat("abc");
				userdata.setLon("bcd");
				try {
					userdata.setTime(AppConnection.getTimeNow());
				} catch (Exception e) { ; }
				userdata.setUserID(AppConnection.getDeviceID());

				userdata.setContent(url);
				
				// Passes no ad index, unlike the banner click in DisplayAd.
				ActionManager.actionASync(
						null,
						userdata
					);

				AppLog.i(OFFERS, "Opening URL in new browser = [" + url + "]");
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(myIntent);
			}
			// True means the WebView never navigates on its own; the only in-view load here is the
			// explicit loadUrl above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getUrl();

			if (null != progressBar) {
				progressBar.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}
	}
}
