package com.melleno.channeltw;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one list row's title, subtitle and icon views, plus the adapter that owns the row.
 */
final class ChannelViewHolder {

	final ChannelAdapter adapter;

	TextView titleView, subtitleView;
	ImageView iconView;
	
	private ChannelViewHolder(ChannelAdapter adapter) {
		this.adapter = adapter;
	}

	ChannelViewHolder(ChannelAdapter adapter, byte unused) {
		this(adapter);
	}

}
