/*
 * Draws one circle per page of a bound ViewPager and a filled circle over the current page, laid
 * out along the width or the height. setViewPager makes the view the pager's page change listener,
 * so the pager's callbacks update currentPage, pageOffset, snapPage and scrollState, trigger a
 * redraw, and then pass on to the listener set with setOnPageChangeListener. onMeasure sizes the
 * view from the page count and radius unless the size is exact. onDraw reads the count again each
 * time and draws nothing until a pager with pages is bound.
 */
package com.melleno.channeltw.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melleno.channeltw.R;
import com.melleno.channeltw.StyleableIds;

/**
 * A row (or column) of circles, one per page; the filled circle marks the current page and
 * follows the scrolling unless snap is set.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	/**
	 * Orientation value for a row; any other value read from the orientation attribute lays the
	 * circles out as a column.
	 */
	private static final int HORIZONTAL = 0;

	private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private boolean centered;
	private boolean snap;
	private int orientation;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private int snapPage;
	private float pageOffset;
	/**
	 * Last state from onPageScrollStateChanged; without snap, onPageSelected moves the indicator
	 * only while this is idle.
	 */
	private int scrollState;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Dimension defaults below are given in dp and scaled by density, e.g. radius 3 at density
		// 2 gives 6 px.
		float density = getResources().getDisplayMetrics().density;

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CirclePageIndicator, defStyle, 0);
		centered = a.getBoolean(StyleableIds.CirclePageIndicator_centered, true);
		orientation = a.getInt(StyleableIds.CirclePageIndicator_orientation, HORIZONTAL);
		paintPageFill.setStyle(Paint.Style.FILL);
		paintPageFill.setColor(a.getColor(StyleableIds.CirclePageIndicator_pageColor, 0x00000000));
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setColor(a.getColor(StyleableIds.CirclePageIndicator_strokeColor, 0xFF888888));
		paintStroke.setStrokeWidth(a.getDimension(StyleableIds.CirclePageIndicator_strokeWidth, 1 * density));
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(a.getColor(StyleableIds.CirclePageIndicator_fillColor, 0xFF33B5E5));
		radius = a.getDimension(StyleableIds.CirclePageIndicator_radius, 3 * density);
		snap = a.getBoolean(StyleableIds.CirclePageIndicator_snap, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}

		int longSize, longPaddingBefore, longPaddingAfter, shortPaddingBefore;
		if (orientation == HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}

		// Circle centres are three radii apart: a two-radius diameter plus a one-radius gap.
		float threeRadius = radius * 3;
		float shortOffset = shortPaddingBefore + radius;
		float longOffset = longPaddingBefore + radius;
		if (centered) {
			// Centring adds half the free space minus half the row, e.g. width 100, no padding, 5
			// pages and radius 4 (12 per circle): 4 + (50 - 30) = 24.
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
		}

		float pageFillRadius = radius;
		if (paintStroke.getStrokeWidth() > 0) {
			// The inner fill is shrunk by half the stroke width, so the stroke, centred on the
			// radius, covers the fill's edge.
			pageFillRadius -= paintStroke.getStrokeWidth() / 2.0f;
		}

		// One outlined circle per page
		for (int i = 0; i < count; i++) {
			float drawLong = longOffset + (i * threeRadius);
			float dX = orientation == HORIZONTAL ? drawLong : shortOffset;
			float dY = orientation == HORIZONTAL ? shortOffset : drawLong;
			if (paintPageFill.getAlpha() > 0) {
				canvas.drawCircle(dX, dY, pageFillRadius, paintPageFill);
			}
			// The outline is drawn only when a positive stroke width shrank the fill; a zero width
			// draws no outline.
			if (pageFillRadius != radius) {
				canvas.drawCircle(dX, dY, radius, paintStroke);
			}
		}

		// The filled circle of the current page
		float cx = (snap ? snapPage : currentPage) * threeRadius;
		if (!snap) {
			// Without snap the fill slides with the drag, e.g. page 1 at offset 0.5 with radius 4
			// gives cx = 12 + 6 = 18.
			cx += pageOffset * threeRadius;
		}
		float dX = orientation == HORIZONTAL ? longOffset + cx : shortOffset;
		float dY = orientation == HORIZONTAL ? shortOffset : longOffset + cx;
		canvas.drawCircle(dX, dY, radius, paintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (orientation == HORIZONTAL) {
			setMeasuredDimension(measureLong(widthMeasureSpec, getPaddingLeft() + getPaddingRight()),
					measureShort(heightMeasureSpec, getPaddingTop() + getPaddingBottom()));
		} else {
			setMeasuredDimension(measureShort(widthMeasureSpec, getPaddingLeft() + getPaddingRight()),
					measureLong(heightMeasureSpec, getPaddingTop() + getPaddingBottom()));
		}
	}

	private int measureLong(int measureSpec, int padding) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// With an exact size, or no pager to count pages from, the spec size is used as given.
		if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
			return specSize;
		}
		int count = viewPager.getAdapter().getCount();
		// Count diameters plus count - 1 radius-wide gaps, plus 1 against the truncating cast,
		// e.g. 5 pages, radius 4, no padding: 40 + 16 + 1 = 57.
		int result = (int) (padding + (count * 2 * radius) + (count - 1) * radius + 1);
		return specMode == MeasureSpec.AT_MOST ? Math.min(result, specSize) : result;
	}

	private int measureShort(int measureSpec, int padding) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		// One diameter plus padding, plus 1 against the truncating cast.
		int result = (int) (2 * radius + padding + 1);
		return specMode == MeasureSpec.AT_MOST ? Math.min(result, specSize) : result;
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// The pager now reports to this view; another listener receives the callbacks only through
		// setOnPageChangeListener on this view.
		view.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must come first, since viewPager is dereferenced here.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Each scroll frame stores the left page and the fraction dragged, which onDraw uses
		// unless snap is set.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// With snap, the fill jumps straight to the selected page; without it, a selection during
		// a drag or settle is left to onPageScrolled.
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			snapPage = position;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}
}
