/*
 * Handles a tap on a voice match. The string at the tapped position fills activity.searchInput and
 * goes to activity.search, and then the dialog closes.
 */
package com.melleno.channeltw;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Fills the search box with the tapped voice match, searches it, then closes the dialog.
 */
final class SuggestionClickListener implements AdapterView.OnItemClickListener {
	private final ArrayList names;
	/**
	 * Dismissed on every tap with no null check, so it must be set.
	 */
	private final AlertDialog dialog;
	final ActivityYt activity;

	SuggestionClickListener(ActivityYt activity, ArrayList names, AlertDialog dialog) {
		this.activity = activity;
		this.names = names;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		this.activity.searchInput.setText((CharSequence)this.names.get(position));
		this.activity.search((String)this.names.get(position));
		this.dialog.dismiss();
	}
}
