/*
 * Group of items under a title; index starts at -1, the title is empty, count is zero and the list
 * is empty.
 */
package com.melleno.channeltw;

import java.util.ArrayList;

public final class DayGroup {
   int count = 0;
   int index;
   ArrayList items;
   String title;

   public DayGroup() {
      this.index = -1;
      this.title = "";
      this.items = new ArrayList();
   }
}
