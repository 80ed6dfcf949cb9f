package com.melleno.channeltw;

public final class MediaInfo {
   String firstWord;
   String secondWord;
   String title;
   int channelId;
   String thirdWord;
   String link;

   /**
    * Every text field starts empty rather than null; channelId starts at -1 (unknown).
    */
   public MediaInfo() {
      this.title = "";
      this.link = "";
      this.secondWord = "";
      this.firstWord = "";
      this.thirdWord = "";
      this.channelId = -1;
   }
}
