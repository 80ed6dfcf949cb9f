/*
 * Places an AdWebView2 as a mediation banner and reports it received as soon as it is configured,
 * without waiting for any load result.
 */
package com.ad;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import tw.ixteno.Ad.AdWebView2;

public class MobiADBanner implements CustomEventBanner {

	AdWebView2 mAdMobi;

	@Override
	public void destroy() {
		if (mAdMobi != null) {
			mAdMobi.destroy();
		}
	}

	@Override
	public void requestBannerAd(CustomEventBannerListener listener,
			Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra) {
		mAdMobi = new AdWebView2(activity);
		// Falls back to 312 when serverParameter is not a base-10 integer. A null parameter also
		// lands here, because parseInt throws NumberFormatException for it.
		int publishId = 312;
		try {
			publishId = Integer.parseInt(serverParameter, 10);
		} catch (NumberFormatException e) {
		}
		mAdMobi.configure(activity, publishId);
		listener.onReceivedAd(mAdMobi);
	}

}
