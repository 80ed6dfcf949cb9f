/*
 * One day of guide entries: its position, header text and list of entries.
 */
package com.melleno.channeltw;

import java.util.ArrayList;

public final class EpgDay
{
	int index;
	String header;
	ArrayList items;	// TypeChFeed
	
	public EpgDay() {
	}
}
