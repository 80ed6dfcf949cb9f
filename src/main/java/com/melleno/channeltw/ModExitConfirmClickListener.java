package com.melleno.channeltw;

import android.app.AlertDialog;
import android.view.View;

/**
 * OK on the exit dialog: closes the dialog and leaves the screen.
 */
final class ModExitConfirmClickListener implements View.OnClickListener {
	final ActivityMod activity;
	private final AlertDialog dialog;

	ModExitConfirmClickListener(ActivityMod activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		activity.finish();
	}
}
