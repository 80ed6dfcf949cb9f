package com.gartetec.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Kuad (gartetec) ad SDK's banner view. The ad network is not rebuilt: a plain
 * placeholder that, like the real view, reports a received ad for an application id (posted to
 * the main thread) and a failure without one.
 */
public class WSAdBanner extends TextView {
	private String applicationId;
	private WSAdListener listener;

	public WSAdBanner(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 200, 0));
		setTextColor(Color.BLACK);
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setWSAdListener(WSAdListener listener) {
		this.listener = listener;
	}

	public void mediationLoadAd(int width, int height, int gravity) {
		setGravity(gravity | Gravity.CENTER_HORIZONTAL);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (TextUtils.isEmpty(applicationId)) {
					listener.onFailedToReceive();
				} else {
					setText("Kuad ad " + applicationId);
					listener.onReceived();
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
