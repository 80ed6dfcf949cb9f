package com.melleno.channeltw;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Picks one of the spoken phrases: puts it in the search box, searches it and closes the dialog.
 */
final class ModPhrasePickListener implements AdapterView.OnItemClickListener {
	final ActivityMod activity;
	private final ArrayList phrases;
	private final AlertDialog dialog;

	ModPhrasePickListener(ActivityMod activity, ArrayList phrases, AlertDialog dialog) {
		this.activity = activity;
		this.phrases = phrases;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.searchEditText.setText((CharSequence) phrases.get(position));
		activity.searchChannel((String) phrases.get(position));
		dialog.dismiss();
	}
}
