package com.melleno.channeltw;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped video's watch page.
 */
final class YtItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityYt activity;

	YtItemClickListener(ActivityYt activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions past the entries belong to the footer.
		if(activity.items != null && position < activity.items.size()) {
			TypeYt video = (TypeYt)activity.items.get(position);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.watchUrl)));
		}
	}
}
