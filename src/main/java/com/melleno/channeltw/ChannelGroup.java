/*
 * Groups items under a title; index starts at -1 and the list starts empty.
 */
package com.melleno.channeltw;

import java.util.ArrayList;

public final class ChannelGroup
{
	int index;
	String title;
	ArrayList items;
	
	public ChannelGroup() {
		index = -1;
		title = "";
		items = new ArrayList();
	}
}
