/*
 * Click listener that dismisses the given dialog when there is one and then finishes the activity,
 * so the activity closes even when the dialog is null.
 */
package com.melleno.channeltw;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

final class CloseClickListener implements View.OnClickListener {
   private final AlertDialog dialog;
   final Activity activity;

   CloseClickListener(Activity activity, AlertDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      if(this.dialog != null) {
         this.dialog.dismiss();
      }

      this.activity.finish();
   }
}
