package com.google.ads.mediation;

import java.util.Calendar;
import java.util.Date;

import com.google.ads.AdRequest;

/**
 * Stand-in for AdMob's (legacy SDK) com.google.ads.mediation.MediationAdRequest: the targeting
 * that mediation hands to a custom event. Only the members the custom events call.
 */
public class MediationAdRequest {
	private final Date birthday;
	private final AdRequest.Gender gender;

	public MediationAdRequest(Date birthday, AdRequest.Gender gender) {
		this.birthday = birthday;
		this.gender = gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	/** Whole years since the birthday, or null without one. */
	public Integer getAgeInYears() {
		if (birthday == null) {
			return null;
		}
		Calendar born = Calendar.getInstance();
		born.setTime(birthday);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return age;
	}

	public AdRequest.Gender getGender() {
		return gender;
	}
}
