/*
 * Holds one scraped schedule row; channelId starts at -1 and both URLs start empty until they are
 * filled.
 */
package com.melleno.channeltw;

public final class ChannelEntry {
   int channelId;
   String detailUrl;
   String epgUrl;
   String name;
   String number;
   String status;
   String time;
   String title;

   public ChannelEntry() {
      this.channelId = -1;
      this.epgUrl = "";
      this.detailUrl = "";
   }
}
