/*
 * Runnable that AdWebView2 posts after a delay: when it fires, it either destroys the ad view or
 * reloads the ad, with an optional toast.
 */
package tw.ixteno.Ad;

import android.widget.Toast;

final class AdRefreshTask implements Runnable {

    final AdWebView2 adView;

    AdRefreshTask(AdWebView2 adView) {
        this.adView = adView;
    }

    /**
     * 
     * 重整或移除畫面
     */
    @Override
    public final void run() {

        // Destroy wins when both flags are set, so the view is torn down and never reloaded.
        if (adView.destroyEnabled) {

            adView.destroy();

            if (adView.showMessages) {
                Toast.makeText(adView.activity, "AdView Destroy.",
                        Toast.LENGTH_SHORT).show();
            }

        } else if (adView.reloadEnabled) {

            adView.loadAd();

            if (adView.showMessages) {
                Toast.makeText(adView.activity, "重新載入廣告.",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

}
