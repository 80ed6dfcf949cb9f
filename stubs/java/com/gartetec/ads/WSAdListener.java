package com.gartetec.ads;

/**
 * Stand-in for the Kuad (gartetec) ad SDK's banner listener.
 */
public interface WSAdListener {
	void onReceived();

	void onFailedToReceive();
}
