package com.melleno.channeltw;

public final class MediaInfo {
   String date;
   String genre;
   String name;
   int rating;
   String summary;
   String url;

   /**
    * Every text field starts empty rather than null; rating starts at zero.
    */
   public MediaInfo() {
      this.name = "";
      this.url = "";
      this.genre = "";
      this.date = "";
      this.summary = "";
      this.rating = 0;
   }
}
