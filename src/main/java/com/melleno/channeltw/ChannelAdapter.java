/*
 * List adapter that draws one row per FeedRecord in the channel list, reusing row views through a
 * ChannelViewHolder stored as each view's tag. Each row shows the record's title, a channel number
 * looked up in the activity's channelNumberMap by record id, and an icon looked up in the icon map
 * by the same id. Either lookup falls back when it misses. Rows alternate between a translucent
 * grey and a transparent background by position.
 */
package com.melleno.channeltw;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChannelAdapter extends BaseAdapter {
   /**
    * Odd rows get this half-transparent grey (alpha 0x80); even rows get the fully transparent
    * evenColor.
    */
   private int oddColor = Color.parseColor("#80525252");
   private int evenColor = Color.parseColor("#00000000");
   private Context context;
   private ArrayList channels;
   private int layoutId;
   final ActivityChs activity;
   /**
    * Maps record id to a drawable resource id; ids absent from it fall back to defaultIcon.
    */
   private HashMap iconMap;
   private int defaultIcon;

   public ChannelAdapter(ActivityChs activity, Context context, ArrayList channels, HashMap iconMap) {
      this.activity = activity;
      this.context = context;
      this.channels = channels;
      this.layoutId = R.layout.item_listview_ch;
      this.iconMap = iconMap;
      this.defaultIcon = R.drawable.tv;
   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      ChannelViewHolder holder;
      // A row is inflated only when the list offers no recycled view; a recycled view carries its
      // holder in the tag, so findViewById runs once per row view.
      if(view == null) {
         holder = new ChannelViewHolder(this);
         view = View.inflate(this.context, this.layoutId, null);
         holder.cover = (ImageView)view.findViewById(R.id.ivCover);
         holder.nameView = (TextView)view.findViewById(R.id.tvChName);
         holder.numberView = (TextView)view.findViewById(R.id.tvChNo);
         view.setTag(holder);
      } else {
         holder = (ChannelViewHolder)view.getTag();
      }

      // The background is set on every call, recycled views included, so a view reused at another
      // position never keeps its old stripe; for example, position 3 gets oddColor.
      if(position % 2 == 0) {
         view.setBackgroundColor(this.evenColor);
      } else {
         view.setBackgroundColor(this.oddColor);
      }

      holder.nameView.setText(((FeedRecord)this.channels.get(position)).title);
      Integer number = (Integer)this.activity.channelNumberMap.get(((FeedRecord)this.channels.get(position)).id);
      // Falls back to the record's chNo when channelNumberMap has no entry for the id.
      if(number == null) {
         number = Integer.valueOf(((FeedRecord)this.channels.get(position)).chNo);
      }

      holder.numberView.setText("Ch." + number);
      Integer icon = (Integer)this.iconMap.get(((FeedRecord)this.channels.get(position)).id);
      if(icon == null) {
         icon = Integer.valueOf(this.defaultIcon);
      }

      // setBackgroundResource puts the icon in the ImageView's background rather than its image
      // content.
      holder.cover.setBackgroundResource(icon.intValue());
      return view;
   }

   @Override
   public final int getCount() {
      return this.channels.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.channels.get(position);
   }

   @Override
   public final long getItemId(int position) {
      // The row position doubles as the item id.
      return position;
   }
}
