package com.ixvinix.pt.adp.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the TWM (ixvinix) ad SDK's banner view. The ad network is not rebuilt: a plain
 * placeholder that, like the real view, reports a received ad for an ad unit id (posted to the
 * main thread) or INVALID_REQUEST without one, and a click as leaving the application.
 */
public class TWMAdView extends TextView implements TWMAd {
	private final TWMAdSize adSize;
	private final String adUnitId;
	private TWMAdViewListener listener;
	private TWMAdRequest adRequest;

	public TWMAdView(Activity activity, TWMAdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
		setBackgroundColor(Color.rgb(0, 160, 230));
		setTextColor(Color.WHITE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLeaveApplication(TWMAdView.this);
				}
			}
		});
	}

	public void setAdListener(TWMAdViewListener listener) {
		this.listener = listener;
	}

	public TWMAdSize getAdSize() {
		return adSize;
	}

	public TWMAdRequest getAdRequest() {
		return adRequest;
	}

	public void loadAd(TWMAdRequest request) {
		adRequest = request;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (TextUtils.isEmpty(adUnitId)) {
					listener.onFailedToReceiveAd(TWMAdView.this, TWMAdRequest.ErrorCode.INVALID_REQUEST);
				} else {
					setText("TWM ad " + adUnitId + " " + adSize);
					listener.onReceiveAd(TWMAdView.this);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
