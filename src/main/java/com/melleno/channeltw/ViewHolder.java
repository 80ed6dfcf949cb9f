package com.melleno.channeltw;

import android.view.View;
import android.widget.ListView;

/**
 * A movie page's list and its loading view, kept in the page's tag.
 */
final class ViewHolder {
	ListView listView;
	View loadingView;
}
