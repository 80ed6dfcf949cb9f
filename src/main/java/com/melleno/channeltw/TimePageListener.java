/*
 * Tracks the selected day only; the scroll callbacks do nothing.
 */
package com.melleno.channeltw;

import android.support.v4.view.ViewPager;

/**
 * Keeps ActivityTime's currentIndex on the selected day, which refresh reloads.
 */
final class TimePageListener implements ViewPager.OnPageChangeListener {
	final ActivityTime activity;

	TimePageListener(ActivityTime activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Runs on every selection, so currentIndex follows swipes and page changes made in code
		// alike.
		activity.currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
