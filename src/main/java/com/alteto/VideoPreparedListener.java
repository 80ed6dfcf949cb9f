package com.alteto;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Full-screen video: keeps the player (for mute and the finish position), hides the progress bar
 * and starts playing.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final ADActivity activity;

	VideoPreparedListener(final ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		activity.mediaPlayer = mp;
		activity.progressBar.setVisibility(View.GONE);
		activity.videoView.start();
	}
}
