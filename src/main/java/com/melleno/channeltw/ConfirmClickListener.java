/*
 * Copies the string at its captured position from the adapter's items into the activity's search
 * box, then dismisses the adapter's dialog when one is set; it starts no search itself.
 */
package com.melleno.channeltw;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
   final ConfirmAdapter adapter;
   private final int position;

   ConfirmClickListener(ConfirmAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      this.adapter.activity.searchEdit.setText((CharSequence)this.adapter.items.get(this.position));
      if(this.adapter.dialog != null) {
         this.adapter.dialog.dismiss();
      }

   }
}
