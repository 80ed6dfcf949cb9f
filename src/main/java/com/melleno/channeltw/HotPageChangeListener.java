/*
 * Stores the selected page index in the activity's hotPageIndex each time the pager reports a new
 * selected page; scroll events are ignored.
 */
package com.melleno.channeltw;

final class HotPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
   final ActivityChs activity;

   HotPageChangeListener(ActivityChs activity) {
      this.activity = activity;
   }

   @Override
   public final void onPageScrollStateChanged(int value) {
   }

   @Override
   public final void onPageScrolled(int position, float offset, int offsetPixels) {
   }

   @Override
   public final void onPageSelected(int position) {
      this.activity.hotPageIndex = position;
   }
}
