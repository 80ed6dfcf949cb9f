package com.ixvinix.pt.adp.view;

/**
 * Stand-in for the TWM (ixvinix) ad SDK's ad view listener.
 */
public interface TWMAdViewListener {
	void onReceiveAd(TWMAd ad);

	void onFailedToReceiveAd(TWMAd ad, TWMAdRequest.ErrorCode errorCode);

	void onPresentScreen(TWMAd ad);

	void onDismissScreen(TWMAd ad);

	void onLeaveApplication(TWMAd ad);
}
