/*
 * Holds one channel row's cover, name and number views, plus its owning ChannelAdapter.
 */
package com.melleno.channeltw;

import android.widget.ImageView;
import android.widget.TextView;

final class ChannelViewHolder {
   ImageView cover;
   TextView nameView;
   TextView numberView;
   final ChannelAdapter adapter;

   ChannelViewHolder(ChannelAdapter adapter) {
      this.adapter = adapter;
   }
}
