/*
 * Backs a ViewPager with one list page per group, building each page view only when the pager asks
 * for it. A page is drawn at once from the group's items when it already has some; otherwise a
 * background fetch fills them. pages mirrors the views the pager currently holds, with null once a
 * view is destroyed. loadingFlags marks fetches in flight, so a page rebuilt while its fetch runs
 * waits for that result instead of starting another. Results are written to the group on the UI
 * thread, then drawn by showPage, which also sends taps to the activity's details list.
 */
package com.melleno.channeltw;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Hot tab: one page per TitledList (title is the site's tab, subtitle its name). A page fetches its
 * promotions once (fetchPromotions) and keeps them in the group's items; refresh calls loadPage
 * again. A tapped programme opens its details.
 */
public final class HotPagerAdapter extends PagerAdapter {
   final ActivityChs activity;
   private Context context;
   private ArrayList groups;
   /**
    * Holds the page view at each position, or null when the pager has not built it or has
    * destroyed it; fetch results look here to find where to draw.
    */
   ArrayList pages;
   /**
    * Boxed flags, each set to false in the constructor so the unboxing in instantiateItem never
    * meets null; a flag is true while a fetch for that position runs.
    */
   Boolean[] loadingFlags;

   public HotPagerAdapter(ActivityChs activity, Context context, ArrayList groups) {
      this.activity = activity;
      this.context = context;
      this.groups = groups;
      int count = groups.size();
      this.pages = new ArrayList();
      this.loadingFlags = new Boolean[count];
      // Fills pages with nulls so that pages.set(position, ...) in instantiateItem works for every
      // position from 0 to count-1.
      for(int index = 0; index < count; index++) {
         this.pages.add(null);
         this.loadingFlags[index] = false;
      }
   }

   @Override
   public final int getCount() {
      return this.groups.size();
   }

   @Override
   public final CharSequence getPageTitle(int position) {
      return ((TitledList)this.groups.get(position)).subtitle;
   }

   @Override
   public final Object instantiateItem(ViewGroup container, int position) {
      LinearLayout page = (LinearLayout)View.inflate(this.context, R.layout.item_page_list, null);
      this.pages.set(position, page);
      container.addView(page);
      // A group whose fetch returned nothing keeps an empty items list, so rebuilding its page
      // fetches again rather than showing the empty result.
      if(((TitledList)this.groups.get(position)).items.size() > 0) {
         showPage(position, page);
      } else if(!this.loadingFlags[position]) {
         loadPage(position, page);
      }
      return page;
   }

   @Override
   public final void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View)object);
      // Clears the slot only if it still holds this view, so a newer view built for the same
      // position is not forgotten.
      if(this.pages.get(position) == object) {
         this.pages.set(position, null);
      }
   }

   @Override
   public final boolean isViewFromObject(View view, Object object) {
      return view == object;
   }

   /**
    * Fetches the page's promotions on a new thread and shows them on the UI thread; a failed fetch
    * shows an empty list.
    */
   final void loadPage(final int position, LinearLayout page) {
      this.loadingFlags[position] = true;
      final TitledList group = (TitledList)this.groups.get(position);
      new Thread(new Runnable() {
         @Override
         public void run() {
            final ArrayList results = ChannelScraper.fetchPromotions(group.title, group.subtitle);
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  // Runs on the UI thread, so the group and its flag are only changed there; a
                  // null result becomes an empty list, so showPage never reads null items.
                  group.items = results != null ? results : new ArrayList();
                  loadingFlags[position] = false;
                  // Uses whatever view is current for the position rather than the one passed in,
                  // since the page may have been destroyed or rebuilt during the fetch; with no
                  // view, the items wait for the next instantiateItem.
                  LinearLayout current = (LinearLayout)pages.get(position);
                  if(current != null) {
                     showPage(position, current);
                  }
               }
            });
         }
      }).start();
   }

   private void showPage(final int position, LinearLayout page) {
      final ArrayList items = ((TitledList)this.groups.get(position)).items;
      ListView listView = (ListView)page.findViewById(R.id.lvFeedList);
      ProgressBar progress = (ProgressBar)page.findViewById(R.id.pbLoading);
      listView.setAdapter(new HotProgramAdapter(this.activity, this.context, items, listView));
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView parent, View view, int index, long id) {
            // Builds three lists in the same order as items, so the details screen can page
            // through every programme of this group starting at the tapped index.
            ArrayList links = new ArrayList();
            ArrayList chNames = new ArrayList();
            ArrayList chNumbers = new ArrayList();
            for(int i = 0; i < items.size(); i++) {
               ProgramItem item = (ProgramItem)items.get(i);
               links.add(item.link);
               chNames.add(item.chName);
               chNumbers.add((Integer)activity.channelNumberMap.get(item.channelId));
            }
            activity.showInfoList(links, ((TitledList)groups.get(position)).subtitle, "", "", index, 2, chNames, chNumbers);
         }
      });
      progress.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
   }
}
