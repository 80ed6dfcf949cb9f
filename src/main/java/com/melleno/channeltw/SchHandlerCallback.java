package com.melleno.channeltw;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * ActivitySch's UI-thread results; each clears its flag. Message 1: SchLoadTask's day groups
 * (obj) become feeds. Message 2: SchRemoveAllTask emptied the table.
 */
final class SchHandlerCallback implements Handler.Callback {
	final ActivitySch activity;

	SchHandlerCallback(ActivitySch activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case 1:
			activity.loading = false;
			activity.feeds = (ArrayList)message.obj;
			break;
		case 2:
			activity.removing = false;
			activity.feeds = null;
			break;
		default:
			return false;
		}
		activity.loadingDialog.dismiss();
		activity.setupPager();
		return true;
	}
}
