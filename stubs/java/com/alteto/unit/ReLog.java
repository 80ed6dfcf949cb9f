package com.alteto.unit;

import android.util.Log;

/* Stand-in for the HODo ad SDK's ReLog: writes to the Android log. */
public class ReLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
