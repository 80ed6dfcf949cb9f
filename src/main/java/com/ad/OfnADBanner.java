/*
 * Builds a Mobile159adContainer from the server parameter, starts its banner call and reports the
 * container received at once, with no load or failure callback.
 */
package com.ad;

import android.app.Activity;

import com.Fenravo.Mobile159adContainer;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class OfnADBanner implements CustomEventBanner {

	Mobile159adContainer ad;
	@Override
	public void destroy() {
		// Does nothing until requestBannerAd has assigned ad.
		if (ad != null) {
			ad.destroy();
		}
	}

	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
	    String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra) {
		ad =new  Mobile159adContainer(activity,serverParameter);
		ad.getBamnnreAd("1", Mobile159adContainer.setAnimation(6));
		   // Called on the class rather than on the ad instance, and only after getBamnnreAd has
		   // returned.
		   Mobile159adContainer.steDemo(false);
		listener.onReceivedAd(ad);
		
	}

}
