package com.alteto;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Video above the web page: keeps the player, hides the progress bar, fits the video into the
 * video area with its own aspect ratio and starts playing.
 */
final class VideoPreparedWithLayoutListener implements MediaPlayer.OnPreparedListener {
	final ADActivity activity;
	final RelativeLayout videoLayout;

	VideoPreparedWithLayoutListener(final ADActivity activity, final RelativeLayout videoLayout) {
		this.activity = activity;
		this.videoLayout = videoLayout;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		activity.mediaPlayer = mp;
		activity.progressBar.setVisibility(View.GONE);
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		if (videoWidth > 0 && videoHeight > 0) {
			int width = videoLayout.getLayoutParams().width;
			int height = videoLayout.getLayoutParams().height;
			if (width * videoHeight > height * videoWidth) {
				width = height * videoWidth / videoHeight;
			} else {
				height = width * videoHeight / videoWidth;
			}
			activity.videoParams.width = width;
			activity.videoParams.height = height;
			activity.videoView.setLayoutParams(activity.videoParams);
		}
		activity.videoView.start();
	}
}
