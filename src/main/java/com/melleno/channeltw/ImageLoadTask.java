/*
 * Downloads the image for one list position through the activity and stores it in the adapter's
 * cache, then messages the adapter's handler with the position as what.
 */
package com.melleno.channeltw;

import android.graphics.Bitmap;
import android.os.Message;

final class ImageLoadTask implements Runnable {
   final HotProgramAdapter adapter;
   private final int position;

   ImageLoadTask(HotProgramAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void run() {
      // Marks the position as loading before the download so getView does not submit it again
      // meanwhile.
      this.adapter.loading[this.position] = true;
      ProgramItem item = (ProgramItem)this.adapter.items.get(this.position);
      Bitmap bitmap = this.adapter.activity.downloadBitmap(item.imageUrl);
      // A failed download, or a position that is already cached, sends no message and only clears
      // the flag.
      if(bitmap != null && !this.adapter.bitmapCache.containsKey(this.position)) {
         this.adapter.bitmapCache.put(this.position, bitmap);
         Message message = this.adapter.mHandler.obtainMessage();
         message.what = this.position;
         this.adapter.mHandler.sendMessage(message);
      } else {
         this.adapter.loading[this.position] = false;
      }
   }
}
