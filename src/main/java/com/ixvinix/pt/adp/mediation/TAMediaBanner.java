/*
 * Adapter for the Google Mobile Ads mediation CustomEventBanner interface. requestBannerAd builds
 * a TWMAdView sized from the mediation AdSize and forwards its callbacks to the mediation
 * listener. It then loads the view with a TWMAdRequest copied from the mediation request's
 * targeting fields. destroy() acts on the view kept from the latest request.
 */
package com.ixvinix.pt.adp.mediation;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.ixvinix.pt.adp.view.TWMAd;
import com.ixvinix.pt.adp.view.TWMAdRequest;
import com.ixvinix.pt.adp.view.TWMAdRequest.Gender;
import com.ixvinix.pt.adp.view.TWMAdSize;
import com.ixvinix.pt.adp.view.TWMAdView;
import com.ixvinix.pt.adp.view.TWMAdViewListener;

public class TAMediaBanner implements CustomEventBanner {
	private static final String TAG = "TAMediaBanner";
	/**
	 * Replaced on each requestBannerAd; stays null until the first request.
	 */
	TWMAdView adView = null;
	
	public void destroy() {
		if (adView != null) {
			adView.destroy();
		}
	}

	/**
	 * Copies only targeting values that are not null. A FEMALE or MALE gender maps across, any
	 * other non-null gender becomes UNKNOWN, and a null gender is left unset.
	 */
	private TWMAdRequest convertAdRequest(MediationAdRequest mediationRequest) {
		TWMAdRequest twad_request = new TWMAdRequest();
		
		if (mediationRequest.getBirthday() != null) {
			twad_request.setBirthday(mediationRequest.getBirthday());
		}
		if (mediationRequest.getAgeInYears() != null) {
			twad_request.setAge(mediationRequest.getAgeInYears());
		}
		if (mediationRequest.getGender() != null) {
			if (mediationRequest.getGender().equals(AdRequest.Gender.FEMALE)) {
				twad_request.setGender(Gender.FEMALE);
			}
			else if (mediationRequest.getGender().equals(AdRequest.Gender.MALE)) {
				twad_request.setGender(Gender.MALE);
			}
			else {
				twad_request.setGender(Gender.UNKNOWN);
			}
		}
		
		return twad_request;
	}
	
	/**
	 * Matches the four standard sizes with equals. Any other size, such as a custom one, falls
	 * back to BANNER.
	 */
	private TWMAdSize convertAdSize(AdSize admob_size) {
		if (admob_size.equals(AdSize.BANNER)) {
			return TWMAdSize.BANNER;
		}
		if (admob_size.equals(AdSize.IAB_BANNER)) {
			return TWMAdSize.IAB_BANNER;
		}
		if (admob_size.equals(AdSize.IAB_MRECT)) {
			return TWMAdSize.IAB_MRECT;
		}
		if (admob_size.equals(AdSize.IAB_LEADERBOARD)) {
			return TWMAdSize.IAB_LEADERBOARD;
		}
		return TWMAdSize.BANNER;
	}
	
	public void requestBannerAd(final CustomEventBannerListener listener, Activity activity, String label,
			String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra) {
		Log.d(TAG, "requestBannerAd(" + serverParameter + "/" + label + ") invoked!!");

		// The serverParameter from the mediation setup goes unchanged into the view constructor.
		adView = new TWMAdView(activity, convertAdSize(adSize), serverParameter);
		adView.setAdListener(new TWMAdViewListener() {
			@Override
			public void onReceiveAd(TWMAd ad) {
				// The mediation layer gets the adView field itself as the banner to display.
				listener.onReceivedAd(adView);
			}
			
			@Override
			public void onFailedToReceiveAd(TWMAd ad, TWMAdRequest.ErrorCode errorCode) {
				// The ad and the error code are dropped; mediation is only told the load failed.
				listener.onFailedToReceiveAd();
			}
			
			@Override
			public void onPresentScreen(TWMAd ad) {
				listener.onPresentScreen();
			}
			
			@Override
			public void onDismissScreen(TWMAd ad) {
				listener.onDismissScreen();
			}
			
			@Override
			public void onLeaveApplication(TWMAd ad) {
				listener.onLeaveApplication();
			}
		});
		// The listener is attached first, so callbacks from this load reach the mediation
		// listener.
		adView.loadAd(convertAdRequest(mediationAdRequest));
	}
}
