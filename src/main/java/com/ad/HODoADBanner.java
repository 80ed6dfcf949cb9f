/*
 * Adapts a HodoADView to the mediation custom-event banner contract. requestBannerAd builds the
 * view with auto refresh off, forwards its failure and banner callbacks to the mediation listener,
 * and starts a request with the server parameter.
 */
package com.ad;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.alteto.HodoADView;
import com.alteto.listener.HodoADListener;

public class HODoADBanner implements CustomEventBanner {
	HodoADView hodoADview;
	@Override
	public void destroy() {
		// Expects requestBannerAd to have run, since hodoADview is assigned only there.
		hodoADview.closeBanne();
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener, Activity activity, String label,
	    String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra) {
		hodoADview = new HodoADView(activity);
		hodoADview.setAutoRefresh(false);
		hodoADview.setListener(new HodoADListener() {
			@Override
			public void onFailed(String message) {
				listener.onFailedToReceiveAd();
			}
			@Override
			public void onGetBanner() {
				listener.onReceivedAd(hodoADview);
			}
			@Override
			public void onBannerChange() {
			}});
		hodoADview.requestAD(serverParameter);
	}
}
