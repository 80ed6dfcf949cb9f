/*
 * Shows a list of strings in a dialog. Each row displays items[position], and its edit button
 * copies that text into activity.searchInput, then closes the dialog if one was given. The edit
 * button does not start a search.
 */
package com.melleno.channeltw;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the voice matches in a dialog; each row's edit button copies its text into the search box
 * and closes the dialog.
 */
public final class SuggestionAdapter extends BaseAdapter {
	private Context context;
	ArrayList items;
	private int layoutId;
	final ActivityYt activity;
	/**
	 * May be null; the button then only fills the search box.
	 */
	AlertDialog dialog;

	public SuggestionAdapter(ActivityYt activity, Context context, ArrayList items, AlertDialog dialog) {
		this.activity = activity;
		this.context = context;
		this.items = items;
		this.layoutId = R.layout.item_listview_confirm;
		this.dialog = dialog;
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) {
		// Rows are recycled. The text and the listener are set again each time, so the captured
		// position always matches the row being shown.
		if(view == null) {
			view = View.inflate(this.context, this.layoutId, null);
		}
		((TextView)view.findViewById(R.id.tvText)).setText((CharSequence)this.items.get(position));
		view.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// items is read at click time, not when the row was bound.
				activity.searchInput.setText((CharSequence)items.get(position));
				if(dialog != null) {
					dialog.dismiss();
				}
			}
		});
		return view;
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
}
