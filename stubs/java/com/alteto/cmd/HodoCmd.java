package com.alteto.cmd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alteto.ADActivity;
import com.alteto.HodoADView;
import com.alteto.xmlAction.ActionController;

/*
 * Stand-in for the HODo ad SDK's HodoCmd: runs a command "name|argument". Only the command the app
 * sends is known: "openVideoAdView|<video URL>" closes the banner's own video and opens ADActivity
 * playing that video (type "video").
 */
public class HodoCmd {
	private Context context;
	private ActionController actionController;
	private HodoADView reactView;

	public HodoCmd(Context context) {
		this.context = context;
	}

	public void setActionController(ActionController actionController) {
		this.actionController = actionController;
	}

	public void setREactView(HodoADView reactView) {
		this.reactView = reactView;
	}

	public void parserCmd(String cmd) {
		String[] parts = cmd.split("\\|", 2);
		if (parts[0].equals("openVideoAdView")) {
			if (reactView != null)
				reactView.closeVideBanner();
			Intent intent = new Intent(context, ADActivity.class);
			intent.putExtra("type", "video");
			intent.putExtra("path", parts[1]);
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
