/*
 * Runs a program search for its keyword through ChannelScraper and posts message 16 to the
 * activity's handler. The message carries an Object array of the results and the keyword, so the
 * receiver knows which search they answer.
 */
package com.melleno.channeltw;

import android.os.Message;

import java.util.ArrayList;

final class ProgramSearchTask implements Runnable {
   final ActivityChs activity;
   private final String keyword;

   ProgramSearchTask(ActivityChs activity, String keyword) {
      this.activity = activity;
      this.keyword = keyword;
   }

   @Override
   public final void run() {
      ArrayList results = ChannelScraper.searchProgramList(this.keyword);
      Message message = this.activity.handler.obtainMessage();
      message.what = 16;
      message.obj = new Object[]{results, this.keyword};
      this.activity.handler.sendMessage(message);
   }
}
