package com.melleno.channeltw.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current. It becomes the pager's page change
 * listener and hands every callback on to the listener given to setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/** Binds the indicator to the pager, whose adapter must already be set. */
	void setViewPager(ViewPager view);

	/** Moves the pager and the indicator to the given page. */
	void setCurrentItem(int item);

	/** The listener that receives the pager's callbacks through the indicator. */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
