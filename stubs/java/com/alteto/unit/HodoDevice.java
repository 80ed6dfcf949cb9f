package com.alteto.unit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/* Stand-in for the HODo ad SDK's HodoDevice: the device's network kind. */
public class HodoDevice {
	/** "wifi", "3g" for any other connection, "none" without one. */
	public static String WifyOr3G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return "none";
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "3g";
	}
}
