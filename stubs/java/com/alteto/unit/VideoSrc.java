package com.alteto.unit;

import com.alteto.listener.HttpListener;

/*
 * Stand-in for the HODo ad SDK's VideoSrc: on its own thread asks the ad server
 * (POST Parameter.video_src, form path=<path>; plain-text answer) for the playable video URL of a
 * page such as a YouTube link, and hands it to listener.onDone(url), or onFailed when there is none.
 */
public class VideoSrc implements Runnable {
	private String path;
	private HttpListener listener;

	public VideoSrc(String path) {
		this.path = path;
	}

	public void setListener(HttpListener listener) {
		this.listener = listener;
	}

	public void start() {
		new Thread(this).start();
	}

	public void run() {
		PostHttp http = new PostHttp(Parameter.video_src, null);
		http.addParams("path", path);
		String url = http.requestStr().trim();
		if (url.length() > 0)
			listener.onDone(url);
		else
			listener.onFailed("no video source for " + path);
	}
}
