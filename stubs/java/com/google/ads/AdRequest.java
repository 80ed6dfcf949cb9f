package com.google.ads;

/**
 * Stand-in for AdMob's (legacy SDK) com.google.ads.AdRequest: an empty ad request. The
 * targeting genders are those mediation hands on. It requests nothing from any ad service.
 */
public class AdRequest {
	public enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	public AdRequest() {
	}
}
