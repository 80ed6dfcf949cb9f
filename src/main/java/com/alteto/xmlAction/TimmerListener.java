package com.alteto.xmlAction;

/**
 * Told by VideoTimmer, after check_time ticks, whether the video reached play_check_time seconds.
 */
public interface TimmerListener {
	void onContinue();

	void onTimeout();
}
