package com.melleno.channeltw;

import android.app.AlertDialog;
import android.view.View;

/**
 * OK on the exit dialog: closes the dialog and leaves the screen.
 */
final class ConfirmClickListener2 implements View.OnClickListener {
	final ActivityMod activity;
	private final AlertDialog dialog;

	ConfirmClickListener2(ActivityMod activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		activity.finish();
	}
}
