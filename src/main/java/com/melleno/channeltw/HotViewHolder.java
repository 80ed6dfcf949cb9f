/*
 * Caches the five text views and the program image of one hot-program row so recycled rows skip
 * findViewById lookups.
 */
package com.melleno.channeltw;

import android.widget.ImageView;
import android.widget.TextView;

final class HotViewHolder {
   TextView progName;
   TextView chNo;
   TextView chName;
   TextView type;
   TextView time;
   ImageView progImage;
   final HotProgramAdapter adapter;

   HotViewHolder(HotProgramAdapter adapter) {
      this.adapter = adapter;
   }
}
