/*
 * Handles a click on a HodoADView. It reports the id of the ad being shown, then has HodoCmd run
 * an openVideoAdView command with VideoPool.clickUrl.
 */
package com.alteto;

import android.view.View;

import com.alteto.cmd.HodoCmd;
import com.alteto.unit.Parameter;

final class HodoAdClickListener implements View.OnClickListener {
	final HodoADView adView;

	HodoAdClickListener(final HodoADView adView) {
		this.adView = adView;
	}

	@Override
	public final void onClick(View view) {
		String adid = "";

		// adType 1 selects firstAd and 2 selects secondAd; any other value leaves the id empty,
		// which skips the report but still opens the view.
		if (adView.adType == 1) {
			adid = adView.firstAd.adid;
		} else if (adView.adType == 2) {
			adid = adView.secondAd.adid;
		}

		if (adid.length() > 0) {
			Parameter.kisdomw(adView.context, 1, adid);
		}
		final HodoCmd hodoCmd = new HodoCmd(adView.context);
		hodoCmd.setREactView(adView);
		// The command is built as its name and its argument joined by '|'.
		hodoCmd.parserCmd("openVideoAdView|" + VideoPool.clickUrl);
	}
}
