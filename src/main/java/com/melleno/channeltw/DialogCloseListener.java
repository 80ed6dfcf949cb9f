package com.melleno.channeltw;

import android.app.AlertDialog;
import android.view.View;

/**
 * Close button of an ActivitySch dialog: dismisses the dialog.
 */
final class DialogCloseListener implements View.OnClickListener {
	final ActivitySch activity;
	private final AlertDialog dialog;

	DialogCloseListener(ActivitySch activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
