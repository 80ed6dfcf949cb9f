package com.alteto;

/* Stand-in for the HODo ad SDK's VideoPool: the current video ad's full video URL (set by HodoADView). */
public class VideoPool {
	public static String clickUrl = "";
}
