package com.alteto.xmlAction;

import com.alteto.unit.Parameter;
import com.alteto.unit.ReLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of one ad, as ActionXmlParser read them: the ad id, the request params, and the
 * ActionData list in document order.
 */
public class ActionController {
	String adid;
	List params;
	ArrayList actionData = new ArrayList();

	public void addActionData(ActionData action) {
		actionData.add(action);
	}

	/**
	 * A controller of its own for one ADActivity: the same actions, adid and a copy of the params.
	 */
	public ActionController copy() {
		ActionController controller = new ActionController();
		controller.adid = adid;
		if (params != null)
			controller.params = new ArrayList(params);
		controller.actionData.addAll(actionData);
		return controller;
	}

	public int getActionDataSize() {
		return actionData.size();
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public void setParams(List params) {
		this.params = params;
	}

	/**
	 * Reports on its own thread that the video of this ad stopped after playTime seconds.
	 */
	public void video_finish(int level, int playTime) {
		ReLog.d("xmlAction", "video_finish level=" + level + " play_time=" + playTime);
		new VideoFinishThread(this, Parameter.action_url, playTime).start();
	}
}
