package com.melleno.channeltw;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A detail page's image, text and loading view, kept in the page's tag.
 */
final class FeedViewHolder {
	ImageView image;
	TextView contentView;
	View loadingView;
}
