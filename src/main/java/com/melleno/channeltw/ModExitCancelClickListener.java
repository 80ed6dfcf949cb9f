package com.melleno.channeltw;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel on the exit dialog: closes the dialog and stays.
 */
final class ModExitCancelClickListener implements View.OnClickListener {
	final ActivityMod activity;
	private final AlertDialog dialog;

	ModExitCancelClickListener(ActivityMod activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
