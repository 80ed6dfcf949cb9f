/*
 * Fetches a channel's schedule with retries. When the schedule is non-empty, it starts
 * ActivityTime with the channel id, group id, number, icon, name, schedule and the day list the
 * fetch fills in. A null or empty schedule sends message 11 instead, and message 10 is sent after
 * either case.
 */
package com.melleno.channeltw;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

final class ShowTimeLoader implements Runnable {
   final ActivityChs activity;
   private final String scheduleKey;
   private final String channelName;
   private final int groupId;
   private final int reserved;
   private final int channelId;

   ShowTimeLoader(ActivityChs activity, int channelId, int groupId, String channelName) {
      this.activity = activity;
      this.channelId = channelId;
      // scheduleKey is always null, so the fetch is keyed only by the channel id.
      this.scheduleKey = null;
      this.groupId = groupId;
      this.reserved = 0;
      this.channelName = channelName;
   }

   @Override
   public final void run() {
      ArrayList<String> dayList = new ArrayList<>();
      // Channel id as decimal text; for example, 42 becomes "42".
      String channelKey = "" + this.channelId;
      // dayList starts empty and is passed in so the fetch can fill it; the same list then goes
      // into the bundle.
      ArrayList schedule = ChannelScraper.fetchScheduleWithRetry(channelKey, this.scheduleKey, true, dayList);
      if(schedule != null && schedule.size() > 0) {
         Intent intent = new Intent(this.activity, ActivityTime.class);
         Bundle bundle = new Bundle();
         bundle.putInt("FROM", 1);
         bundle.putInt("ChId", this.channelId);
         bundle.putInt("GId", this.groupId);
         Integer number = (Integer)this.activity.channelNumberMap.get(this.channelId);
         if(number != null) {
            // ChNo is put only when the number map has the id, so the receiving activity has to
            // handle a missing key.
            bundle.putInt("ChNo", number);
         }

         bundle.putInt("IconId", (Integer)this.activity.channelIconMap.get(this.channelId));
         bundle.putString("ChName", this.channelName);
         bundle.putParcelableArrayList("com.melleno.channeltw.feed", schedule);
         bundle.putStringArrayList("DayList", dayList);
         intent.putExtras(bundle);
         this.activity.startActivity(intent);
      } else {
         this.activity.handler.sendEmptyMessage(11);
      }

      this.activity.handler.sendEmptyMessage(10);
   }
}
