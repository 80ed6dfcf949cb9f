/*
 * Item click listener for a dialog list of phrases: the tapped phrase goes into the activity's
 * search box, a search for it starts, and the dialog is dismissed. names must be indexed the same
 * way as the list the listener is attached to.
 */
package com.melleno.channeltw;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

final class PhrasePickListener implements AdapterView.OnItemClickListener {
   private final ArrayList names;
   private final AlertDialog dialog;
   final ActivityChs activity;

   PhrasePickListener(ActivityChs activity, ArrayList names, AlertDialog dialog) {
      this.activity = activity;
      this.names = names;
      this.dialog = dialog;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      this.activity.searchEdit.setText((CharSequence)this.names.get(position));
      this.activity.search((String)this.names.get(position));
      this.dialog.dismiss();
   }
}
