package com.melleno.channeltw;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Picks one of several matching MOD channels: shows its name in the search box, opens its
 * schedule and closes the dialog. channels and names follow the list's positions.
 */
final class ModChannelPickListener implements AdapterView.OnItemClickListener {
	final ActivityMod activity;
	private final ArrayList channels;
	private final String[] names;
	private final AlertDialog dialog;

	ModChannelPickListener(ActivityMod activity, ArrayList channels, String[] names, AlertDialog dialog) {
		this.activity = activity;
		this.channels = channels;
		this.names = names;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.searchEditText.setText(names[position]);
		activity.openTimeActivity(((FeedRecord) channels.get(position)).id, names[position]);
		dialog.dismiss();
	}
}
