/*
 * Holds a list row's title, subtitle and icon views, plus its owning YtListAdapter.
 */
package com.melleno.channeltw;

import android.widget.ImageView;
import android.widget.TextView;

final class YtViewHolder {

	final YtListAdapter adapter;

	TextView titleView, subtitleView;
	ImageView iconView;
	
	YtViewHolder(YtListAdapter adapter) {
		this.adapter = adapter;
	}

}
