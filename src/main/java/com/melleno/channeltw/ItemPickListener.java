package com.melleno.channeltw;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Shows the tapped channel's title in the search box and loads that channel; channels, names and
 * groupIds are all indexed by list position, so they must match in length and order.
 */
final class ItemPickListener implements AdapterView.OnItemClickListener {
   private final ArrayList channels;
   private final String[] names;
   private final int[] groupIds;
   private final AlertDialog dialog;
   final ActivityChs activity;

   ItemPickListener(ActivityChs activity, ArrayList channels, String[] names, int[] groupIds, AlertDialog dialog) {
      this.activity = activity;
      this.channels = channels;
      this.names = names;
      this.groupIds = groupIds;
      this.dialog = dialog;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      this.activity.searchEdit.setText(((FeedRecord)this.channels.get(position)).title);
      int channelId = ((FeedRecord)this.channels.get(position)).id;
      this.activity.loadChannel(channelId, this.names[position], this.groupIds[position]);
      this.dialog.dismiss();
   }
}
