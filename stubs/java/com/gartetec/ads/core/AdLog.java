package com.gartetec.ads.core;

import android.util.Log;

/**
 * Stand-in for the Kuad (gartetec) ad SDK's log helper: e logs an error, f a fatal error.
 */
public final class AdLog {
	private static final String TAG = "WSAd";

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void f(String message) {
		Log.wtf(TAG, message);
	}
}
