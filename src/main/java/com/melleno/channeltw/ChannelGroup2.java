package com.melleno.channeltw;

import java.util.ArrayList;

public final class ChannelGroup2 {
   ArrayList entries;
   int selected;
   String title;

   /**
    * Starts with nothing selected (-1), an empty title and no entries.
    */
   public ChannelGroup2() {
      this.selected = -1;
      this.title = "";
      this.entries = new ArrayList();
   }
}
