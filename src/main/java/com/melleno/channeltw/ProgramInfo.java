package com.melleno.channeltw;

public final class ProgramInfo {
   int repeat;
   int channelNo;
   String progName;
   long dateTime;
   String extra;
   int alarm;
   String dateLabel;
   long date;
   int chType;
   String chName;
   String progTime;

   /**
    * Channel number and repeat start at -1; date, dateTime and alarm start at zero and extra is
    * empty.
    */
   public ProgramInfo() {
      this.channelNo = -1;
      this.date = 0L;
      this.dateTime = 0L;
      this.repeat = -1;
      this.alarm = 0;
      this.extra = "";
   }
}
