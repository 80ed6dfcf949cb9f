package com.melleno.channeltw;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a channel row's cover, name and number views.
 */
final class ChannelViewHolder2 {
   ImageView cover;
   TextView nameView;
   TextView numberView;
   final ChannelAdapter2 adapter;

   ChannelViewHolder2(ChannelAdapter2 adapter) {
      this.adapter = adapter;
   }
}
