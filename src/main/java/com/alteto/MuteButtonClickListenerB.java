package com.alteto;

/**
 * Mute button of the video above the web page; it works as the full-screen one.
 */
final class MuteButtonClickListenerB extends MuteButtonClickListener {
	MuteButtonClickListenerB(final ADActivity activity) {
		super(activity);
	}
}
