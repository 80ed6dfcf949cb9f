/*
 * Wraps a WSAdBanner as a mediation custom-event banner and keeps at most one instance. Each
 * request destroys the previous banner, builds a new one sized from the slot width, and relays its
 * received and failed callbacks to the mediation listener.
 */
package com.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.WSAdListener;

public class KuadBanner implements CustomEventBanner {

	WSAdBanner mWSAdBanner = null;
	
	@Override
	public void requestBannerAd(final CustomEventBannerListener mCustomEventBannerListener, Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra) {
		if (mWSAdBanner != null) {
			mWSAdBanner.destroy();
			mWSAdBanner = null;
		}
		int widthAd = adSize.getWidthInPixels(activity);
		// The height is 0.15625 of the width, a 6.4:1 strip; a 320-pixel width gives 50 pixels.
		int heightAd = (int) (widthAd * 0.15625);
		mWSAdBanner = new WSAdBanner(activity);
		mWSAdBanner.setLayoutParams(new ViewGroup.LayoutParams(widthAd, heightAd));		
		mWSAdBanner.setApplicationId(serverParameter);
		mWSAdBanner.setWSAdListener(new WSAdListener() {

			@Override
			public void onReceived() {
				// Reads the field when the callback fires, so it hands over whichever banner the
				// field holds at that moment.
				mCustomEventBannerListener.onReceivedAd(mWSAdBanner);
			}

			@Override
			public void onFailedToReceive() {
				mCustomEventBannerListener.onFailedToReceiveAd();
			}
		});
		mWSAdBanner.mediationLoadAd(widthAd, heightAd, Gravity.BOTTOM);
	}

	@Override
	public void destroy() {
		// The null check lets destroy be called before any request or more than once.
		if (mWSAdBanner != null) {
			mWSAdBanner.destroy();
			mWSAdBanner = null;
		}
	}

}
