/*
 * Scrapes a now-playing table page with Jsoup and appends a ChannelEntry for each five-cell row to
 * the activity's nowGroups. The first group collects rows from every table, and the group at
 * tableIndex + 1 collects the rows of that table. Message 20 is sent to the activity's handler
 * when the run ends, both after a successful fetch and after an IOException, so the receiver
 * cannot assume any entries were added.
 */
package com.melleno.channeltw;

import android.net.Uri;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

final class ScheduleScraper implements Runnable {
   final ActivityChs activity;

   ScheduleScraper(ActivityChs activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // The groups are the activity's own list and are filled in place; with null or empty groups
      // the page is still parsed, but the entries are discarded.
      ArrayList groups = this.activity.nowGroups;
      int groupCount;
      if(groups != null) {
         groupCount = groups.size();
      } else {
         groupCount = 0;
      }

      try {
         // The fetch waits up to 10000 ms; a timeout surfaces as an IOException and goes to the
         // catch below.
         Document document = Jsoup.connect("http://www.niotv.com/i_index.php?cont=now").userAgent("Mozilla").timeout(10000).get();
         if(document != null) {
            // Each tbody under a mainbox table counts as one table, and its index selects the
            // group its rows join.
            Elements tables = document.select("div.mainbox>table>tbody");
            int tableCount;
            if(tables != null) {
               tableCount = tables.size();
            } else {
               tableCount = 0;
            }

            for(int tableIndex = 0; tableIndex < tableCount; ++tableIndex) {
               // Only rows that contain a td.list_red cell are read, and of those only rows with
               // exactly five children become entries.
               Elements rows = tables.get(tableIndex).select("tr:has(td.list_red)");
               if(rows.size() > 0) {
                  for(Element row : rows) {
                     Elements cells = row.children();
                     if(cells.size() == 5) {
                        ChannelEntry entry = new ChannelEntry();
                        entry.number = cells.get(0).text();
                        entry.name = cells.get(1).text();
                        entry.title = cells.get(2).text();
                        // A scheme is prefixed to the href so Uri can parse its query; a missing
                        // epg_no puts the text null into epgUrl.
                        Uri uri = Uri.parse("http://" + cells.get(2).select("a").attr("href"));
                        entry.epgUrl = "http://mobile.niotv.com/epg_content.php?epg_no=" + uri.getQueryParameter("epg_no");
                        try {
                           entry.channelId = Integer.parseInt(uri.getQueryParameter("ch_id"), 10);
                        } catch (Exception e) {
                           // keeps the default id when ch_id is missing or not a number
                        }
                        entry.time = cells.get(3).text();
                        entry.status = cells.get(4).text();
                        entry.detailUrl = "http://mobile.niotv.com/epg_content.php?epg_no=" + Uri.parse("http://" + cells.get(4).select("a").attr("href")).getQueryParameter("epg_no");
                        // every row goes into the first group and into the group of its own table
                        if(groupCount > 0) {
                           ((NowGroup)groups.get(0)).entries.add(entry);
                           // With three groups, rows of table 0 go to group 1 and rows of table 1
                           // go to group 2, while rows of table 2 or later go only to group 0.
                           if(tableIndex + 1 < groupCount) {
                              ((NowGroup)groups.get(tableIndex + 1)).entries.add(entry);
                           }
                        }
                     }
                  }
               }
            }
         }
      } catch (IOException e) {
         Message message = this.activity.handler.obtainMessage();
         message.what = 20;
         this.activity.handler.sendMessage(message);
         return;
      }

      Message message = this.activity.handler.obtainMessage();
      message.what = 20;
      this.activity.handler.sendMessage(message);
   }
}
