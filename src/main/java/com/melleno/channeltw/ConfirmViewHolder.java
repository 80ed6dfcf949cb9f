/*
 * Caches the edit button and text view of one confirm row so a recycled row needs no repeated
 * lookups.
 */
package com.melleno.channeltw;

import android.widget.ImageView;
import android.widget.TextView;

final class ConfirmViewHolder {
   ImageView editButton;
   TextView textView;
   final ConfirmAdapter adapter;

   ConfirmViewHolder(ConfirmAdapter adapter) {
      this.adapter = adapter;
   }
}
