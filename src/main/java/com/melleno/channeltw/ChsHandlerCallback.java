/*
 * Handles the loaders' results on the handler's thread by switching on message.what, and always
 * returns true, so the Handler's own handleMessage is never reached and unknown codes are simply
 * consumed. Codes 20, 16 and 10 dismiss the loading dialog first, while 11 only shows a toast and
 * leaves any dialog open. Search hits are listed in a dialog whose picks go to
 * activity.showInfoList.
 */
package com.melleno.channeltw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.velbetix.ad.AppConnection;

import java.util.ArrayList;

/**
 * Results of ActivityChs's loaders: 101 blog post (ad choice), 20 now data ready, 16 programme
 * search hits, 11 no schedule, 10 loading finished.
 */
final class ChsHandlerCallback implements Handler.Callback {
   final ActivityChs activity;

   ChsHandlerCallback(ActivityChs activity) {
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message message) {
      switch(message.what) {
      case 101:
         // The post says which ad to show; it is kept under AMA for the other screens.
         String amaFlag = (String)message.obj;
         SharedPreferences sp = this.activity.getSharedPreferences("com.melleno.channeltw", Context.MODE_PRIVATE);
         // commit writes the flag synchronously into the app's private preferences before any ad
         // view is created.
         sp.edit().putString("AMA", amaFlag).commit();
         // Any value other than "1", including null, takes the Google ads banner branch; "1"
         // reveals rlAdContainer, hides adContainer and displays the other ad package's view
         // inside it.
         if(!"1".equals(amaFlag)) {
            this.activity.adView = new AdView(this.activity, AdSize.BANNER, "YOUR_AD_UNIT_ID");
            this.activity.adContainer.addView(this.activity.adView);
            this.activity.adView.loadAd(new AdRequest());
         } else {
            RelativeLayout rlAdContainer = (RelativeLayout)this.activity.findViewById(R.id.rlAdContainer);
            rlAdContainer.setVisibility(View.VISIBLE);
            this.activity.adContainer.setVisibility(View.GONE);
            AppConnection.getInstance(this.activity, rlAdContainer);
            this.activity.appAdView = new com.velbetix.ad.AdView(this.activity, rlAdContainer);
            this.activity.appAdView.DisplayAd();
         }
         break;
      case 20:
         dismissLoading();
         this.activity.setupNowPager();
         break;
      case 16:
         dismissLoading();
         // The payload is an array of the hit list and the keyword; a null or empty list closes
         // the loading dialog and shows nothing else.
         Object[] data = (Object[])message.obj;
         ArrayList results = (ArrayList)data[0];
         if(results != null && results.size() > 0) {
            showHits(results, (String)data[1]);
         }
         break;
      case 11:
         this.activity.showToast("查無節目表");
         break;
      case 10:
         dismissLoading();
         break;
      }
      return true;
   }

   private void dismissLoading() {
      // The dialog may not exist when the message arrives, so a missing one is skipped rather than
      // dismissed.
      if(this.activity.loadingDialog != null) {
         this.activity.loadingDialog.dismiss();
      }
   }

   /**
    * Lists the programme search hits; a picked one opens the details of all hits at its place.
    */
   private void showHits(final ArrayList results, final String keyword) {
      final AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
      dialog.setCustomTitle(this.activity.createTitleView("符合的節目", 0, dialog));
      int count = results.size();
      String[] rows = new String[count];
      // links, chNames and chNumbers stay parallel to rows, so the tapped position indexes all
      // three alike.
      final ArrayList links = new ArrayList();
      final ArrayList chNames = new ArrayList();
      final ArrayList chNumbers = new ArrayList();
      for(int i = 0; i < count; i++) {
         MediaInfo info = (MediaInfo)results.get(i);
         rows[i] = info.title + "\n" + info.firstWord + " " + info.secondWord + " " + info.thirdWord;
         links.add(info.link);
         chNames.add(info.thirdWord);
         // Holds null where channelNumberMap has no entry for the channel id, since there is no
         // chNo fallback here.
         chNumbers.add((Integer)this.activity.channelNumberMap.get(info.channelId));
      }

      ListView listView = new ListView(this.activity);
      listView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
      listView.setAdapter(new ArrayAdapter(this.activity, android.R.layout.simple_list_item_1, rows));
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView parent, View view, int position, long id) {
            dialog.dismiss();
            // All hits are passed along with the tapped position, so the details open at that hit
            // and the others can still be reached from it.
            activity.showInfoList(links, keyword, "", "", position, 2, chNames, chNumbers);
         }
      });
      LinearLayout layout = new LinearLayout(this.activity);
      layout.addView(listView);
      dialog.setView(layout);
      dialog.show();
   }
}
