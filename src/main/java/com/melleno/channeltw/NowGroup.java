package com.melleno.channeltw;

import java.util.ArrayList;

public final class NowGroup {
   ArrayList entries;
   int index;
   String title;

   /**
    * Starts with index -1, an empty title and no entries.
    */
   public NowGroup() {
      this.index = -1;
      this.title = "";
      this.entries = new ArrayList();
   }
}
