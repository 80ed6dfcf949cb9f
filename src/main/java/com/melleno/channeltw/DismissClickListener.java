/*
 * Click listener that only dismisses the given dialog and ignores a null one; unlike
 * CloseClickListener, it leaves the activity running.
 */
package com.melleno.channeltw;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
   private final AlertDialog dialog;
   final Activity activity;

   DismissClickListener(Activity activity, AlertDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      if(this.dialog != null) {
         this.dialog.dismiss();
      }

   }
}
