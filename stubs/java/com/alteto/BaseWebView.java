package com.alteto;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alteto.listener.HodoADListener;

/*
 * Stand-in for the HODo ad SDK's BaseWebView: a WebView for ad pages (type 2: a full page in
 * ADActivity) that tells its banner listener when the page has loaded (onGetBanner) or failed
 * (onFailed). The pages it loads are the URLs its caller passes.
 */
public class BaseWebView extends WebView {
	int type;
	Activity activity;
	HodoADListener bannerListener;

	public BaseWebView(Context context, int type) {
		super(context);
		this.type = type;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (bannerListener != null)
					bannerListener.onGetBanner();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (bannerListener != null)
					bannerListener.onFailed(description);
			}
		});
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setBannerListener(HodoADListener bannerListener) {
		this.bannerListener = bannerListener;
	}
}
