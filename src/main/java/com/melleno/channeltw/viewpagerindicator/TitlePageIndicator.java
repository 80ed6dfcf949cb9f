/*
 * Draws the selected page's title centred in the selected colour, optionally fake bold, with the
 * neighbouring titles at the left and right edges when they fit, above a footer line carrying a
 * triangle or an underline under the centred title. setViewPager makes the view the pager's page
 * change listener; onPageScrolled keeps currentPage and pageOffset, and onDraw takes the page
 * covering more than half of the pager. Taps in the outer thirds step the pager back or forward
 * one page. Every pager callback is passed on to the listener from setOnPageChangeListener.
 */
package com.melleno.channeltw.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melleno.channeltw.R;
import com.melleno.channeltw.StyleableIds;

/**
 * The title of the current page in the middle, the previous and next titles at the sides, over
 * a footer line with a triangle or underline under the current title. Tapping a side shows
 * the page on that side.
 */
public class TitlePageIndicator extends View implements PageIndicator {
	/**
	 * Values of the footerIndicatorStyle attribute; any value but triangle or underline draws no
	 * mark.
	 */
	private static final int STYLE_NONE = 0;
	private static final int STYLE_TRIANGLE = 1;
	private static final int STYLE_UNDERLINE = 2;

	private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFooterLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFooterIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused for each triangle and reset before every draw, so no earlier outline stays in it.
	 */
	private final Path path = new Path();
	private int textColor;
	private int selectedColor;
	private boolean selectedBold;
	/**
	 * Gap between a side title and the view's padded edge.
	 */
	private float clipPadding;
	private float footerLineHeight;
	private int footerIndicatorStyle;
	private float footerIndicatorHeight;
	private float footerIndicatorUnderlinePadding;
	private float footerPadding;
	/**
	 * Least gap that must remain between a side title and the centred title.
	 */
	private float titlePadding;
	private float topPadding;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private float pageOffset;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiTitlePageIndicatorStyle);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Dimension defaults below are in dp scaled by density, e.g. text size 15 at density 2
		// gives 30 px.
		float density = getResources().getDisplayMetrics().density;

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.TitlePageIndicator, defStyle, 0);
		clipPadding = a.getDimension(StyleableIds.TitlePageIndicator_clipPadding, 4 * density);
		int footerColor = a.getColor(StyleableIds.TitlePageIndicator_footerColor, 0xFF33B5E5);
		footerLineHeight = a.getDimension(StyleableIds.TitlePageIndicator_footerLineHeight, 2 * density);
		footerIndicatorStyle = a.getInt(StyleableIds.TitlePageIndicator_footerIndicatorStyle, STYLE_UNDERLINE);
		footerIndicatorHeight = a.getDimension(StyleableIds.TitlePageIndicator_footerIndicatorHeight, 4 * density);
		footerIndicatorUnderlinePadding = a.getDimension(StyleableIds.TitlePageIndicator_footerIndicatorUnderlinePadding, 20 * density);
		footerPadding = a.getDimension(StyleableIds.TitlePageIndicator_footerPadding, 7 * density);
		selectedColor = a.getColor(StyleableIds.TitlePageIndicator_selectedColor, 0xFF000000);
		selectedBold = a.getBoolean(StyleableIds.TitlePageIndicator_selectedBold, true);
		textColor = a.getColor(StyleableIds.TitlePageIndicator_textColor, 0xFF777777);
		paintText.setTextSize(a.getDimension(StyleableIds.TitlePageIndicator_textSize, 15 * density));
		titlePadding = a.getDimension(StyleableIds.TitlePageIndicator_titlePadding, 5 * density);
		topPadding = a.getDimension(StyleableIds.TitlePageIndicator_topPadding, 7 * density);
		a.recycle();

		paintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
		// The line is drawn as a stroke, so its thickness is footerLineHeight.
		paintFooterLine.setStrokeWidth(footerLineHeight);
		paintFooterLine.setColor(footerColor);
		paintFooterIndicator.setStyle(Paint.Style.FILL_AND_STROKE);
		paintFooterIndicator.setColor(footerColor);
	}

	private CharSequence titleOf(PagerAdapter adapter, int page) {
		CharSequence title = adapter.getPageTitle(page);
		// A null title becomes empty so measuring and drawing get a string.
		return title == null ? "" : title;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null) {
			return;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter.getCount();
		if (count == 0) {
			return;
		}

		// The page that fills most of the pager is the selected one
		int page = currentPage + (pageOffset > 0.5f ? 1 : 0);
		// E.g. currentPage 2 at offset 0.7 shows page 3; rounding up past the last page is clamped
		// back to it.
		if (page >= count) {
			page = count - 1;
		}
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		// ascent is negative, so subtracting it puts the baseline the text's rise below the top
		// padding.
		float baseline = getPaddingTop() + topPadding - paintText.ascent();

		// The current title, centred
		String title = titleOf(adapter, page).toString();
		paintText.setColor(selectedColor);
		paintText.setFakeBoldText(selectedBold);
		float width = paintText.measureText(title);
		// E.g. padding 10 each side, width 300, title 80 wide: (10 + 290 - 80) / 2 = 110, so the
		// title spans 110 to 190.
		float titleLeft = (left + right - width) / 2;
		float titleRight = titleLeft + width;
		canvas.drawText(title, titleLeft, baseline, paintText);

		// The neighbours at the sides, where they do not run into the current title
		paintText.setColor(textColor);
		paintText.setFakeBoldText(false);
		if (page > 0) {
			String prev = titleOf(adapter, page - 1).toString();
			float prevWidth = paintText.measureText(prev);
			// The left title sits clipPadding in from the edge and is drawn whole only if
			// titlePadding still separates it from the centred title, otherwise not at all.
			if (left + clipPadding + prevWidth + titlePadding <= titleLeft) {
				canvas.drawText(prev, left + clipPadding, baseline, paintText);
			}
		}
		if (page < count - 1) {
			String next = titleOf(adapter, page + 1).toString();
			float nextWidth = paintText.measureText(next);
			// Mirror of the left case: the right title ends clipPadding inside the right edge.
			if (right - clipPadding - nextWidth - titlePadding >= titleRight) {
				canvas.drawText(next, right - clipPadding - nextWidth, baseline, paintText);
			}
		}

		// The footer line and the mark under the current title
		float height = getHeight();
		// Centred half its height above the bottom so the whole stroke stays inside the view.
		canvas.drawLine(0, height - footerLineHeight / 2, getWidth(), height - footerLineHeight / 2, paintFooterLine);
		// The mark rests on top of the footer line; the triangle points up, its base twice
		// footerIndicatorHeight wide.
		float markBottom = height - footerLineHeight;
		if (footerIndicatorStyle == STYLE_TRIANGLE) {
			float middle = (titleLeft + titleRight) / 2;
			path.reset();
			path.moveTo(middle, markBottom - footerIndicatorHeight);
			path.lineTo(middle + footerIndicatorHeight, markBottom);
			path.lineTo(middle - footerIndicatorHeight, markBottom);
			path.close();
			canvas.drawPath(path, paintFooterIndicator);
		} else if (footerIndicatorStyle == STYLE_UNDERLINE) {
			// The underline is the title's width plus the underline padding on both sides,
			// footerIndicatorHeight tall.
			canvas.drawRect(titleLeft - footerIndicatorUnderlinePadding, markBottom - footerIndicatorHeight,
					titleRight + footerIndicatorUnderlinePadding, markBottom, paintFooterIndicator);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is taken from the spec whatever its mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			float textHeight = paintText.descent() - paintText.ascent();
			float result = textHeight + topPadding + footerPadding + footerLineHeight;
			if (footerIndicatorStyle != STYLE_NONE) {
				result += footerIndicatorHeight;
			}
			height = (int) (result + getPaddingTop() + getPaddingBottom() + 1);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pager or no pages the touch is left unconsumed.
		if (viewPager == null || viewPager.getAdapter().getCount() == 0) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Left of a third of the width goes back and right of two thirds goes forward, each
			// only if that page exists; e.g. width 600: x below 200 or above 400.
			float sixthWidth = getWidth() / 6f;
			float halfWidth = getWidth() / 2f;
			int count = viewPager.getAdapter().getCount();
			int page = viewPager.getCurrentItem();
			if (ev.getX() < halfWidth - sixthWidth && page > 0) {
				viewPager.setCurrentItem(page - 1);
			} else if (ev.getX() > halfWidth + sixthWidth && page < count - 1) {
				viewPager.setCurrentItem(page + 1);
			}
		}
		// Consuming every event, DOWN included, is what makes the view receive the later UP.
		return true;
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		view.setOnPageChangeListener(this);
		// Starts from the pager's page with no offset so the first draw is right before any scroll
		// callback.
		currentPage = view.getCurrentItem();
		pageOffset = 0;
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		// The offset is reset so onDraw shows item exactly.
		pageOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the left page of a drag and positionOffset the fraction dragged; onDraw
		// rounds them to one page.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Applied only when the last scroll left no fractional offset; during a drag
		// onPageScrolled already tracks the page.
		if (pageOffset == 0) {
			currentPage = position;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}
}
