/*
 * List adapter for hot-program rows that loads each row's image in the background and keeps a
 * bounded cache of the results. getView fills the text fields from a ProgramItem. On a cache miss
 * it shows the activity's placeholder bitmap and submits an ImageLoadTask to the activity's shared
 * executor. The task stores the bitmap in bitmapCache and messages mHandler, whose
 * ImageLoadCallback redraws the list when the loaded position is near the visible window.
 * bitmapCache, loading, firstIndex and lastIndex are shared by these three classes, all keyed by
 * list position.
 */
package com.melleno.channeltw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public final class HotProgramAdapter extends BaseAdapter {
   final ActivityChs activity;
   private int oddColor = Color.parseColor("#80525252");
   private int evenColor = Color.parseColor("#00000000");
   /**
    * Number of positions on each side of the drawn row whose bitmaps survive a trim; with 20 and
    * position 50, positions 30 through 70 are kept.
    */
   private int keepRange = 20;
   /**
    * Cache size that triggers a trim; a trim runs only when the size exceeds 40 entries.
    */
   private int maxCached = 40;
   /**
    * First and last visible list positions, refreshed on each getView and read by
    * ImageLoadCallback to decide whether a finished load needs a redraw.
    */
   int firstIndex = 0;
   int lastIndex = 0;
   /**
    * Handler built on the thread that creates the adapter; ImageLoadTask sends it a message whose
    * what is the loaded position.
    */
   Handler mHandler = new Handler(new ImageLoadCallback(this));
   private Context context;
   ArrayList items;
   private int layoutId;
   private ListView listView;
   private int count;
   /**
    * Maps position, boxed as Integer, to its bitmap; ImageLoadTask writes it from executor threads
    * and getView and trimCache read and remove entries.
    */
   HashMap bitmapCache;
   /**
    * Per-position flag set by a running ImageLoadTask, sized to the item count taken at
    * construction.
    */
   Boolean[] loading;

   public HotProgramAdapter(ActivityChs activity, Context context, ArrayList items, ListView listView) {
      this.activity = activity;
      this.context = context;
      this.items = items;
      this.layoutId = R.layout.item_listview_hot;
      this.listView = listView;
      this.count = items.size();
      // The 12-thread pool lives on the activity and is created only when the activity has none
      // yet, so later adapters reuse it.
      if(activity.imageExecutor == null) {
         activity.imageExecutor = Executors.newFixedThreadPool(12);
      }

      this.bitmapCache = new HashMap();
      // Every entry starts false so each position is eligible for a first load.
      this.loading = new Boolean[this.count];

      for(int index = 0; index < this.count; index++) {
         this.loading[index] = false;
      }

   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      HotViewHolder holder;
      if(view == null) {
         holder = new HotViewHolder(this);
         view = View.inflate(this.context, this.layoutId, null);
         holder.progName = (TextView)view.findViewById(R.id.tvProgName);
         holder.chNo = (TextView)view.findViewById(R.id.tvChNo);
         holder.chName = (TextView)view.findViewById(R.id.tvChName);
         holder.time = (TextView)view.findViewById(R.id.tvTime);
         holder.type = (TextView)view.findViewById(R.id.tvType);
         holder.progImage = (ImageView)view.findViewById(R.id.ivProgImg);
         view.setTag(holder);
      } else {
         holder = (HotViewHolder)view.getTag();
      }

      if(position % 2 == 0) {
         view.setBackgroundColor(this.evenColor);
      } else {
         view.setBackgroundColor(this.oddColor);
      }

      ProgramItem item = (ProgramItem)this.items.get(position);
      holder.progName.setText(item.progName);
      // The channel number view is hidden when the item has no channel id or no mapped number.
      if(item.channelId != -1) {
         Integer number = (Integer)this.activity.channelNumberMap.get(item.channelId);
         if(number != null) {
            holder.chNo.setText("Ch." + number);
            // Visibility is restored here because a recycled view may have had its number hidden
            // for an earlier item.
            if(holder.chNo.getVisibility() == View.GONE) {
               holder.chNo.setVisibility(View.VISIBLE);
            }
         } else if(holder.chNo.getVisibility() == View.VISIBLE) {
            holder.chNo.setVisibility(View.GONE);
         }
      } else if(holder.chNo.getVisibility() == View.VISIBLE) {
         holder.chNo.setVisibility(View.GONE);
      }

      holder.chName.setText(item.chName);
      holder.time.setText(item.time);
      holder.type.setText(item.type);
      // The int position is autoboxed to Integer, matching the Integer keys the task and the trim
      // use.
      Bitmap bitmap = (Bitmap)this.bitmapCache.get(position);
      if(bitmap != null) {
         holder.progImage.setImageBitmap(bitmap);
      } else {
         holder.progImage.setImageBitmap(this.activity.placeholderBitmap);
         // Skips the submit while a task for this position has marked it loading.
         if(!this.loading[position]) {
            // local "./images" paths have no remote image; cache the placeholder instead
            if(!item.imageUrl.startsWith("./images")) {
               // No task is submitted once the executor is shut down, so the placeholder stays
               // shown.
               if(!this.activity.imageExecutor.isShutdown()) {
                  this.activity.imageExecutor.submit(new ImageLoadTask(this, position));
               }
            } else {
               this.bitmapCache.put(position, this.activity.placeholderBitmap);
            }
         }
      }

      // The visible range is read after the row is filled; ImageLoadCallback widens it by one row
      // on each side.
      this.firstIndex = this.listView.getFirstVisiblePosition();
      this.lastIndex = this.listView.getLastVisiblePosition();
      if(this.bitmapCache.size() > this.maxCached) {
         trimCache(position);
      }

      return view;
   }

   // Drops cached bitmaps that lie outside keepRange around the given position.
   private void trimCache(int position) {
      // The keep window is clamped to the list: with count 30, keepRange 20 and position 25,
      // keepFrom is 5 and keepTo is clamped from 45 to 29.
      int start = position - this.keepRange;
      int keepFrom = start < 0 ? 0 : start;
      int keepTo = this.keepRange + position;
      if(keepTo > this.count - 1) {
         keepTo = this.count - 1;
      }

      // Clearing loading together with the bitmap lets the position load again if it scrolls back
      // into view.
      for(int index = 0; index < keepFrom; index++) {
         if(this.bitmapCache.get(index) != null) {
            this.bitmapCache.remove(Integer.valueOf(index));
            this.loading[index] = false;
         }
      }

      // keepTo is incremented before the first test, so the window's last kept position survives
      // and removal starts just after it.
      for(keepTo++; keepTo < this.count; keepTo++) {
         if(this.bitmapCache.get(keepTo) != null) {
            this.bitmapCache.remove(Integer.valueOf(keepTo));
            this.loading[keepTo] = false;
         }
      }
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }
}
