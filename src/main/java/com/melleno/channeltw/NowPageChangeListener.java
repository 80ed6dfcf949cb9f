/*
 * Records the selected page index on the activity each time the pager selects a page; scroll
 * events are ignored.
 */
package com.melleno.channeltw;

import android.support.v4.view.ViewPager;

/**
 * Keeps the daily preview's current page in nowPageIndex, which refresh reloads.
 */
final class NowPageChangeListener implements ViewPager.OnPageChangeListener {
	final ActivityMod activity;

	NowPageChangeListener(ActivityMod activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		activity.nowPageIndex = position;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
