package com.melleno.channeltw;

public final class ProgramInfo {
   int channelIndex;
   int channelNo;
   String description;
   long endTime;
   String extra;
   int flags;
   String imageUrl;
   long startTime;
   int status;
   String title;
   String url;

   /**
    * Channel number and index start at -1; times, flags start at zero and extra is empty.
    */
   public ProgramInfo() {
      this.channelNo = -1;
      this.startTime = 0L;
      this.endTime = 0L;
      this.channelIndex = -1;
      this.flags = 0;
      this.extra = "";
   }
}
