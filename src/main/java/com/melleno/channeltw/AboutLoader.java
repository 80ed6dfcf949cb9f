package com.melleno.channeltw;

import android.content.res.Resources;
import android.os.Message;

/**
 * Builds the About page's text (app name, version and store link) off the UI thread and hands it
 * to the activity's handler.
 */
final class AboutLoader implements Runnable {
	final ActivityAbout activity;

	AboutLoader(ActivityAbout activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Resources resource = activity.getResources();
		String html = "<html><body><h3>" + resource.getString(R.string.app_name) + " v" + resource.getString(R.string.app_version)
				+ "</h3><p><a href=\"https://play.google.com/store/apps/details?id=com.melleno.channeltw\">"
				+ resource.getString(R.string.str_usefulapp) + "</a></p></body></html>";
		Message message = activity.handler.obtainMessage();
		message.obj = html;
		activity.handler.sendMessage(message);
	}
}
