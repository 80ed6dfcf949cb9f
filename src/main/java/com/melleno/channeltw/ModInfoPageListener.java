package com.melleno.channeltw;

import android.support.v4.view.ViewPager;

/**
 * Keeps the shown page in currentIndex, which share, video search, web search and refresh use.
 */
final class ModInfoPageListener implements ViewPager.OnPageChangeListener {
	final ActivityModInfo activity;

	ModInfoPageListener(ActivityModInfo activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		activity.currentIndex = position;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
