package com.alteto.xmlAction;

import java.util.ArrayList;

/**
 * One action element of the action XML: its id, command string, button timing (seconds), and its
 * buttons, each kept as {img, exeStr, bid}.
 */
public class ActionData {
	String actionid;
	String exeStr;
	int buttonShowTime;
	int buttonStart;
	ArrayList buttons = new ArrayList();

	public void addButton(String img, String exeStr, String bid) {
		buttons.add(new String[] { img, exeStr, bid });
	}

	public String getActionid() {
		return actionid;
	}

	public void setActionid(String actionid) {
		this.actionid = actionid;
	}

	public void setButtonShowTime(int buttonShowTime) {
		this.buttonShowTime = buttonShowTime;
	}

	public void setButtonStart(int buttonStart) {
		this.buttonStart = buttonStart;
	}

	public void setExeStr(String exeStr) {
		this.exeStr = exeStr;
	}
}
