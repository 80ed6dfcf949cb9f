package com.melleno.channeltw;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the HTML that AboutLoader delivers in the About screen's WebView.
 */
final class AboutHandler extends Handler {
	final ActivityAbout activity;

	AboutHandler(ActivityAbout activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		activity.webView.loadDataWithBaseURL(null, (String)message.obj, "text/html", "utf-8", null);
	}
}
