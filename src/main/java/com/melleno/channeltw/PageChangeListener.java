package com.melleno.channeltw;

import android.support.v4.view.ViewPager;

/**
 * Keeps ActivityInfoList's index on the selected page, which share, search, add and refresh use.
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener {
	final ActivityInfoList activity;

	PageChangeListener(ActivityInfoList activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		activity.index = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
