/*
 * Holds a titled list whose title, subtitle and item list all start empty.
 */
package com.melleno.channeltw;

import java.util.ArrayList;

public final class TitledList
{
	String title;
	String subtitle;
	ArrayList items;
	
	public TitledList() {
		title = "";
		subtitle = "";
		items = new ArrayList();
	}
}
