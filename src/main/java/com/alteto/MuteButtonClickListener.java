package com.alteto;

import android.view.View;

/**
 * Mute button: each click switches the player's sound off or back on. Before the video is
 * prepared there is no player and the click does nothing.
 */
class MuteButtonClickListener implements View.OnClickListener {
	final ADActivity activity;
	boolean muted = false;

	MuteButtonClickListener(final ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.mediaPlayer == null)
			return;
		muted = !muted;
		float volume = muted ? 0f : 1f;
		activity.mediaPlayer.setVolume(volume, volume);
	}
}
