/*
 * Handles messages posted to ActivityMod's handler, choosing by what. One case stores the post's
 * ad flag in shared preferences and builds either a banner AdView or the other ad view. The other
 * case closes the loading dialog and, when the search found hits, lists them in a dialog whose
 * pick opens ActivityModInfo. Every message is reported as handled, unknown codes included.
 */
package com.melleno.channeltw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.velbetix.ad.AppConnection;

import java.util.ArrayList;

/**
 * Results of ActivityMod's loaders: 101 blog post (ad choice, as on the TV screen), 16 programme
 * search hits.
 */
final class ModHandlerCallback implements Handler.Callback {
	final ActivityMod activity;

	ModHandlerCallback(ActivityMod activity) {
		this.activity = activity;
	}

	@Override
	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 101:
			// The post says which ad to show; it is kept under AMA for the other screens.
			String amaFlag = (String) message.obj;
			SharedPreferences sp = activity.getSharedPreferences("com.melleno.channeltw", Context.MODE_PRIVATE);
			// commit writes synchronously, so the flag is saved before either ad view is built.
			sp.edit().putString("AMA", amaFlag).commit();
			// "1".equals does not fail on null: a null or any other value gives the banner, and
			// only "1" swaps to the other ad container.
			if (!"1".equals(amaFlag)) {
				activity.adView = new AdView(activity, AdSize.BANNER, "YOUR_AD_UNIT_ID");
				activity.adContainer.addView(activity.adView);
				activity.adView.loadAd(new AdRequest());
			} else {
				RelativeLayout rlAdContainer = (RelativeLayout) activity.findViewById(R.id.rlAdContainer);
				rlAdContainer.setVisibility(View.VISIBLE);
				activity.adContainer.setVisibility(View.GONE);
				AppConnection.getInstance(activity, rlAdContainer);
				activity.appAdView = new com.velbetix.ad.AdView(activity, rlAdContainer);
				activity.appAdView.DisplayAd();
			}
			break;
		case 16:
			if (activity.loadingDialog != null)
				activity.loadingDialog.dismiss();
			// obj carries the hit list at index 0 and the keyword at index 1; a null or empty list
			// only closes the loading dialog, and nothing is shown.
			Object[] data = (Object[]) message.obj;
			ArrayList results = (ArrayList) data[0];
			if (results != null && results.size() > 0)
				showHits(results, (String) data[1]);
			break;
		}
		// Returning true marks the message as consumed, so the Handler does not go on to its own
		// handleMessage.
		return true;
	}

	/**
	 * Lists the programme search hits; a picked one opens the details of all hits at its place.
	 */
	private void showHits(final ArrayList results, final String keyword) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setCustomTitle(activity.createTitleView("符合的節目", 0, dialog));
		int count = results.size();
		// Row labels follow the order of results, so a clicked position indexes the same hit in
		// both.
		String[] rows = new String[count];
		for (int i = 0; i < count; i++)
			rows[i] = ((TypeFeed) results.get(i)).name;

		ListView listView = new ListView(activity);
		listView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		listView.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				dialog.dismiss();
				Intent intent = new Intent(activity, ActivityModInfo.class);
				Bundle bundle = new Bundle();
				// The whole hit list goes over with IDX, so the details screen can page from the
				// picked hit through all the others.
				bundle.putParcelableArrayList("com.melleno.modinfo.feedlist", results);
				bundle.putInt("IDX", position);
				bundle.putInt("TYPE", 0);
				bundle.putString("TITLE", keyword);
				bundle.putString("TITLE0", "節目搜尋");
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(listView);
		dialog.setView(layout);
		dialog.show();
	}
}
