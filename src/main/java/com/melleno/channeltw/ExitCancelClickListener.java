package com.melleno.channeltw;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel of the exit dialog: closes the dialog and stays on the screen.
 */
final class ExitCancelClickListener implements View.OnClickListener {
   private final AlertDialog dialog;
   final ActivityChs activity;

   ExitCancelClickListener(ActivityChs activity, AlertDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
   }
}
