package com.melleno.channeltw;

import android.support.v4.view.ViewPager;

/**
 * Keeps the movie tab's current page in moviePageIndex, which refresh and rotation reload.
 */
final class MoviePageChangeListener implements ViewPager.OnPageChangeListener {
	final ActivityMod activity;

	MoviePageChangeListener(ActivityMod activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		activity.moviePageIndex = position;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
