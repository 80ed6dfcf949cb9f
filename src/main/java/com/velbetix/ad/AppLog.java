package com.velbetix.ad;

import android.util.Log;

/**
 * The velbetix SDK's log, written to the Android log under the caller's tag.
 */
public class AppLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
