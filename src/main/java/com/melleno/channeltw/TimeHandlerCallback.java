package com.melleno.channeltw;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * ActivityTime's UI-thread results. Message 1: the MOD EPG days from TimeLoadTask/TimeRefreshTask
 * (obj, null on failure) build the pager.
 */
final class TimeHandlerCallback implements Handler.Callback {
	final ActivityTime activity;

	TimeHandlerCallback(ActivityTime activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message message) {
		if (message.what == 1) {
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			ArrayList days = (ArrayList)message.obj;
			if (days != null && days.size() > 0) {
				activity.dayItems = days;
				activity.setupPager();
			} else {
				activity.showToast("查無節目表資料");
			}
		}
		return true;
	}
}
