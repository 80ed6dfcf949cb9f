package com.alteto.listener;

/* Stand-in for the HODo ad SDK's HodoADListener: banner (or ad page) events. */
public interface HodoADListener {
	void onFailed(String message);

	void onGetBanner();

	void onBannerChange();
}
