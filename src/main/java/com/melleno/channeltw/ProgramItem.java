package com.melleno.channeltw;

/**
 * One promoted programme of the hot tab. channelId stays -1 when the link names no channel; the
 * texts start empty.
 */
public final class ProgramItem {
   String progName;
   String link;
   int channelId;
   String chName;
   String time;
   String type;
   String imageUrl;

   public ProgramItem() {
      this.progName = "";
      this.link = "";
      this.channelId = -1;
      this.chName = "";
      this.time = "";
      this.type = "";
      this.imageUrl = "";
   }
}
