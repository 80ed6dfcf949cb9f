package com.alteto;

/**
 * Mute button of the full-screen video; it works as the one above the web page.
 */
final class FullScreenMuteClickListener extends MuteButtonClickListener {
	FullScreenMuteClickListener(final ADActivity activity) {
		super(activity);
	}
}
