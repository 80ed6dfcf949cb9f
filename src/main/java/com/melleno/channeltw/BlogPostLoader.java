/*
 * Runnable that fetches a post's text through ChannelScraper and posts it to the activity's
 * handler as a message with what 101 and the text in obj.
 */
package com.melleno.channeltw;

import android.os.Message;

final class BlogPostLoader implements Runnable {
   final ActivityChs activity;

   BlogPostLoader(ActivityChs activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      Message message = this.activity.handler.obtainMessage();
      message.obj = ChannelScraper.fetchPostText("http://blog.example/2014/04/lns.html");
      message.what = 101;
      this.activity.handler.sendMessage(message);
   }
}
