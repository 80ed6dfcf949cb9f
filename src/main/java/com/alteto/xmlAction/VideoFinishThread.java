/*
 * Sends one "video_finish" report on its own thread. It posts the controller's params plus the
 * action type, the adid, the id of the first ActionData, bid "0" and the play time to url. Any
 * failure, including an empty action list where get(0) throws, is only logged.
 */
package com.alteto.xmlAction;

import com.alteto.unit.PostHttp;
import com.alteto.unit.ReLog;

final class VideoFinishThread extends Thread {
	final ActionController controller;

	private final String url;
	private final int playTime;

	VideoFinishThread(ActionController controller, String url, int playTime) {
		this.controller = controller;
		this.url = url;
		this.playTime = playTime;
	}

	public final void run() {
		try {
			ReLog.d("xmlAction", "once_video_finish =" + url);
			ActionData action = (ActionData) controller.actionData.get(0);
			PostHttp getHttp = new PostHttp(url, controller.params);
			getHttp.addParams("actiontype", "video_finish");
			getHttp.addParams("adid", controller.adid);
			getHttp.addParams("actionid", action.getActionid());
			getHttp.addParams("bid", "0");
			getHttp.addParams("play_time", playTime + "");
			getHttp.requestStr();
		} catch (Exception ex) {
			ReLog.e("xmlAction", "video_finish:" + ex);
		}
	}

}
