/*
 * When the ad video finishes playing, this closes the video banner of the HodoADView it was built
 * with.
 */
package com.alteto;

import android.media.MediaPlayer;

final class HodoAdCompletionListener implements MediaPlayer.OnCompletionListener {

    final HodoADView adView;

    HodoAdCompletionListener(final HodoADView adView) {
        this.adView = adView;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        adView.closeVideBanner();
    }

}
