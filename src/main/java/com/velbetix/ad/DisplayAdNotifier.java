package com.velbetix.ad;

import android.view.View;

import com.velbetix.ad.model.AdData;

/**
 * Receives the result of DisplayAd.getDisplayAdDataFromServer: the ad's view and data, or a
 * failure message. Both are called on DisplayAd's worker thread.
 */
public interface DisplayAdNotifier {

	void getDisplayAdResponse(View v, AdData adData);

	void getDisplayAdResponseFailed(String Msg);
}
