package com.alteto.unit;

import com.alteto.xmlAction.ActionController;

/* Stand-in for the HODo ad SDK's PublicBean: the action set handed to ADActivity. */
public class PublicBean {
	public static ActionController tmpAction;
}
