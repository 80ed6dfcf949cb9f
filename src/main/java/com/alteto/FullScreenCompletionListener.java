package com.alteto;

import android.media.MediaPlayer;

/**
 * Full-screen video: at its end the ad is over, so the activity finishes (which reports the
 * position for xml_video).
 */
final class FullScreenCompletionListener implements MediaPlayer.OnCompletionListener {
	final ADActivity activity;

	FullScreenCompletionListener(final ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		activity.completed = true;
		activity.finishing = true;
		activity.finish();
	}
}
