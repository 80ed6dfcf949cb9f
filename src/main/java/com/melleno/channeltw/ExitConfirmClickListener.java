package com.melleno.channeltw;

import android.app.AlertDialog;
import android.view.View;

/**
 * OK of the exit dialog: closes the dialog and leaves the screen.
 */
final class ExitConfirmClickListener implements View.OnClickListener {
   private final AlertDialog dialog;
   final ActivityChs activity;

   ExitConfirmClickListener(ActivityChs activity, AlertDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
      this.activity.finish();
   }
}
