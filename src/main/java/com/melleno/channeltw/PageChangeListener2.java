package com.melleno.channeltw;

final class PageChangeListener2 implements android.support.v4.view.ac {
   final ActivityChs activity;

   PageChangeListener2(ActivityChs activity) {
      this.activity = activity;
   }

   @Override
   public final void b(int value) {
   }

   @Override
   public final void a(int position, float offset, int offsetPixels) {
   }

   /**
    * Records the current page in hotPageIndex; the other two callbacks do nothing.
    */
   @Override
   public final void a(int position) {
      this.activity.hotPageIndex = position;
   }
}
