/*
 * Each ViewPager page of the channel-list tab is a fresh ListView with a ChannelAdapter over one
 * group's items, and every page shares the activity's channelIconMap. A tapped row passes the
 * record's id, title and groupId to activity.loadChannel. Pages are built in instantiateItem and
 * removed in destroyItem, and the ListView itself serves as the page key.
 */
package com.melleno.channeltw;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Channel list tab: one page per ChannelGroup, titled by the group, listing its channels; a tapped
 * channel loads its schedule.
 */
public final class ChannelGroupPagerAdapter extends PagerAdapter {
   final ActivityChs activity;
   private Context context;
   private ArrayList groups;

   public ChannelGroupPagerAdapter(ActivityChs activity, Context context, ArrayList groups) {
      this.activity = activity;
      this.context = context;
      this.groups = groups;
   }

   @Override
   public final int getCount() {
      return this.groups.size();
   }

   @Override
   public final CharSequence getPageTitle(int position) {
      return ((ChannelGroup)this.groups.get(position)).title;
   }

   @Override
   public final Object instantiateItem(ViewGroup container, int position) {
      // The list is final so the click listener reads the same list the adapter shows; the clicked
      // index maps straight into it because ChannelAdapter serves items by position.
      final ArrayList items = ((ChannelGroup)this.groups.get(position)).items;
      ListView listView = new ListView(this.context);
      listView.setAdapter(new ChannelAdapter(this.activity, this.context, items, this.activity.channelIconMap));
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView parent, View view, int index, long id) {
            FeedRecord record = (FeedRecord)items.get(index);
            activity.loadChannel(record.id, record.title, record.groupId);
         }
      });
      // The page must be attached to the container here, since ViewPager expects instantiateItem
      // to add the view it returns.
      container.addView(listView);
      return listView;
   }

   @Override
   public final void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View)object);
   }

   @Override
   public final boolean isViewFromObject(View view, Object object) {
      // Identity works because instantiateItem returns the ListView itself as the page object.
      return view == object;
   }
}
