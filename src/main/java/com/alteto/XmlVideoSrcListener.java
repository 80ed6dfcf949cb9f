package com.alteto;

import com.alteto.listener.HttpListener;
import com.alteto.unit.ReLog;

/**
 * Hears VideoSrc on its thread: the resolved video URL goes to videoUrl and the handler sets up
 * the player; without one the ad ends.
 */
class XmlVideoSrcListener implements HttpListener {
	final ADActivity activity;

	XmlVideoSrcListener(final ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDone(String url) {
		ReLog.d("ADActivity", "video src=" + url);
		activity.videoUrl = url;
		activity.handler.sendEmptyMessage(activity.modeVideo);
	}

	@Override
	public final void onFailed(String message) {
		ReLog.e("ADActivity", "video src failed: " + message);
		activity.handler.sendEmptyMessage(0);
	}
}
