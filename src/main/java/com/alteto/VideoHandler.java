package com.alteto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the main thread what the video source listeners report: modeVideo sets up the player
 * for activity.videoUrl (with the web page below it for web_video); any other message ends the ad.
 */
final class VideoHandler extends Handler {
	final ADActivity activity;

	VideoHandler(final ADActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == activity.modeVideo) {
			if (activity.type.equals("web_video")) {
				activity.setupVideoWithWeb(activity.videoUrl);
			} else {
				activity.setupVideo(activity.videoUrl);
			}
		} else {
			activity.finish();
		}
	}
}
