/*
 * Shows a horizontally scrolling row of text tabs, one per page of the bound ViewPager.
 * setViewPager rebuilds the tabs from the adapter; a tab's click moves the pager, and the pager's
 * onPageSelected callback runs setCurrentItem, which marks the tab and scrolls it to the middle.
 * All three pager callbacks are passed on to the listener from setOnPageChangeListener.
 */
package com.melleno.channeltw.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleno.channeltw.StyleableIds;

/**
 * A row of tabs, one per page of the ViewPager, each titled by the adapter's getPageTitle.
 * Tapping a tab shows its page; the tab of the current page is marked and scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	/**
	 * Colours of the selected tab; the text colours apply only when the theme gives no tab text
	 * appearance.
	 */
	private static final int SELECTED_BACKGROUND = 0xFF33B5E5;
	private static final int SELECTED_TEXT = 0xFFFFFFFF;
	private static final int TEXT = 0xFF333333;

	private final LinearLayout tabLayout;
	private final int tabTextStyle;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Lets the tab row stretch to the view's width when the tabs together are narrower.
		setFillViewport(true);

		// The theme may name a text appearance for the tabs
		TypedArray a = context.obtainStyledAttributes(StyleableIds.ViewPagerIndicator);
		// 0 means no text appearance was given; addTab and selectTab both test for it.
		tabTextStyle = a.getResourceId(StyleableIds.ViewPagerIndicator_vpiTabTextStyle, 0);
		a.recycle();

		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		view.setOnPageChangeListener(this);

		// One tab per page, titled by the adapter
		tabLayout.removeAllViews();
		PagerAdapter adapter = view.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		selectTab(view.getCurrentItem());
		requestLayout();
	}

	private void addTab(final int index, CharSequence text) {
		TextView tab = new TextView(getContext());
		if (tabTextStyle != 0) {
			tab.setTextAppearance(getContext(), tabTextStyle);
		}
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		// 12 dp in pixels, e.g. 24 px at density 2; the vertical padding is half that.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		tab.setPadding(pad, pad / 2, pad, pad / 2);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is fixed when the tab is made; the pager's onPageSelected then marks
				// the tab.
				viewPager.setCurrentItem(index);
			}
		});
		tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		// When reached from onPageSelected, the pager is already on item.
		selectTab(item);
	}

	private void selectTab(int item) {
		int count = tabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			boolean selected = (i == item);
			tab.setSelected(selected);
			// Colour 0 is transparent, clearing the background of the tabs not selected.
			tab.setBackgroundColor(selected ? SELECTED_BACKGROUND : 0);
			if (tabTextStyle == 0) {
				tab.setTextColor(selected ? SELECTED_TEXT : TEXT);
			}
			if (selected) {
				scrollToTab(tab);
			}
		}
	}

	private void scrollToTab(final View tab) {
		// Posted so the scroll runs after layout, when the tab's left and width are known; new
		// tabs may not be laid out yet.
		post(new Runnable() {
			@Override
			public void run() {
				// Centres the tab, e.g. a tab at left 300 and 100 wide in a 400-wide view scrolls
				// to 300 - 150 = 150.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Every newly selected page, by swipe or tap, gets its tab marked and centred.
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
