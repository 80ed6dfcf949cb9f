package com.android.volley.toolbox;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * NetworkImageView's image listener: a loaded bitmap is shown, an empty response shows the
 * default image and an error the error image (a resource id of 0 leaves the view as it is).
 */
final class NetworkImageListener implements ImageListener {

	final NetworkImageView view;

	NetworkImageListener(NetworkImageView view) {
		this.view = view;
	}

	@Override
	public final void onResponse(ImageContainer response, boolean isImmediate) {
		if (response.getBitmap() != null) {
			view.setImageBitmap(response.getBitmap());
		} else if (view.defaultImageId != 0) {
			view.setImageResource(view.defaultImageId);
		}
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		if (view.errorImageId != 0) {
			view.setImageResource(view.errorImageId);
		}
	}
}
