/*
 * Declares styleable attribute arrays for three page indicator views, each paired with index
 * constants for reading a TypedArray obtained with that array. Each array lists attribute resource
 * ids, and the constants give each attribute's position within it. ViewfinderView is empty and has
 * no constants.
 */
package com.melleno.channeltw;

 public final class StyleableIds
{
	///////////////////////////////////////////////////////////////////////////////
	public static final int[] CirclePageIndicator =
	{
		com.melleno.channeltw.R.attr.centered,
		com.melleno.channeltw.R.attr.fillColor,
		com.melleno.channeltw.R.attr.pageColor,
		com.melleno.channeltw.R.attr.orientation,
		com.melleno.channeltw.R.attr.radius,
		com.melleno.channeltw.R.attr.snap,
		com.melleno.channeltw.R.attr.strokeColor,
		com.melleno.channeltw.R.attr.strokeWidth
	};
	
	/**
	 * Each constant must equal its attribute's position in CirclePageIndicator; for example,
	 * radius is the fifth entry, so its index is 4. Reordering the array without updating these
	 * constants would read the wrong attribute.
	 */
	public static final int CirclePageIndicator_centered = 0;
	public static final int CirclePageIndicator_fillColor = 1;
	public static final int CirclePageIndicator_pageColor = 2;
	public static final int CirclePageIndicator_orientation = 3;
	public static final int CirclePageIndicator_radius = 4;
	public static final int CirclePageIndicator_snap = 5;
	public static final int CirclePageIndicator_strokeColor = 6;
	public static final int CirclePageIndicator_strokeWidth = 7;
	
	///////////////////////////////////////////////////////////////////////////////
	public static final int[] TitlePageIndicator =
	{
		R.attr.clipPadding,
		R.attr.footerColor,
		R.attr.footerLineHeight,
		R.attr.footerIndicatorStyle,
		R.attr.footerIndicatorHeight,
		R.attr.footerIndicatorUnderlinePadding,
		R.attr.footerPadding,
		R.attr.selectedColor,
		R.attr.selectedBold,
		R.attr.textColor,
		R.attr.textSize,
		R.attr.titlePadding,
		R.attr.topPadding
	};
	
	/**
	 * Indexes into TitlePageIndicator, 0 through 12 for its thirteen entries in order; for
	 * example, footerIndicatorStyle is the fourth entry, so its index is 3.
	 */
	public static final int TitlePageIndicator_clipPadding = 0;
	public static final int TitlePageIndicator_footerColor = 1;
	public static final int TitlePageIndicator_footerLineHeight = 2;
	public static final int TitlePageIndicator_footerIndicatorStyle = 3;
	public static final int TitlePageIndicator_footerIndicatorHeight = 4;
	public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 5;
	public static final int TitlePageIndicator_footerPadding = 6;
	public static final int TitlePageIndicator_selectedColor = 7;
	public static final int TitlePageIndicator_selectedBold = 8;
	public static final int TitlePageIndicator_textColor = 9;
	public static final int TitlePageIndicator_textSize = 10;
	public static final int TitlePageIndicator_titlePadding = 11;
	public static final int TitlePageIndicator_topPadding = 12;
	
	///////////////////////////////////////////////////////////////////////////////
	public static final int[] ViewPagerIndicator =
	{
		R.attr.vpiCirclePageIndicatorStyle,
		R.attr.vpiTitlePageIndicatorStyle,
		R.attr.vpiTabPageIndicatorStyle,
		R.attr.vpiTabTextStyle
	};
	
	/**
	 * Indexes into ViewPagerIndicator's four style attributes, in array order.
	 */
	public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
	public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 1;
	public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 2;
	public static final int ViewPagerIndicator_vpiTabTextStyle = 3;
	
	///////////////////////////////////////////////////////////////////////////////
	public static final int[] ViewfinderView =
	{
	};
    
}
