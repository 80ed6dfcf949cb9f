/*
 * Runs on mHandler's thread when an image load finishes. The message's what is the position, the
 * list is redrawn only if that position is within one row of the visible range, and the loading
 * flag is cleared.
 */
package com.melleno.channeltw;

import android.os.Handler;
import android.os.Message;

final class ImageLoadCallback implements Handler.Callback {
   final HotProgramAdapter adapter;

   ImageLoadCallback(HotProgramAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final boolean handleMessage(Message message) {
      if(message.what >= this.adapter.firstIndex - 1 && message.what <= this.adapter.lastIndex + 1) {
         this.adapter.notifyDataSetChanged();
      }

      this.adapter.loading[message.what] = false;
      return false;
   }
}
