/*
 * Turns a list of phrase strings into rows of the pick dialog, reusing recycled row views. Each
 * row's edit button carries its position as a tag. The adapter itself is the shared click
 * listener: it reads that tag back to find which phrase to copy.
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
 * Lists the spoken phrases in the pick dialog; a row's edit button copies its phrase into the
 * search box and closes the dialog.
 */
public final class ModConfirmAdapter extends BaseAdapter implements View.OnClickListener {
	final ActivityMod activity;
	private final Context context;
	private final ArrayList items;
	private final AlertDialog dialog;

	public ModConfirmAdapter(ActivityMod activity, Context context, ArrayList items, AlertDialog dialog) {
		this.activity = activity;
		this.context = context;
		this.items = items;
		this.dialog = dialog;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = View.inflate(context, R.layout.item_listview_confirm, null);
		((TextView) view.findViewById(R.id.tvText)).setText((CharSequence) items.get(position));
		View editButton = view.findViewById(R.id.btnEdit);
		// The tag is rewritten on every bind, because a recycled row may last have shown a
		// different position.
		editButton.setTag(position);
		editButton.setOnClickListener(this);
		return view;
	}

	@Override
	public final void onClick(View view) {
		// Only fills the search box and closes the dialog; no search is started from here.
		activity.searchEditText.setText((CharSequence) items.get((Integer) view.getTag()));
		dialog.dismiss();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
}
