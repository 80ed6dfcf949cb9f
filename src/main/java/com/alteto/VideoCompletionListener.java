package com.alteto;

import android.media.MediaPlayer;

import com.alteto.unit.ReLog;

/**
 * Video above the web page: marks the video completed; the page stays for the user, and the
 * position is reported when the activity finishes.
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final ADActivity activity;

	VideoCompletionListener(final ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		ReLog.d("ADActivity", "video with web completed");
		activity.completed = true;
	}
}
