/*
 * Plain record of an id, title, channel number and owning group.
 */
package com.melleno.channeltw;

public final class FeedRecord
{
	int id;
	String title;
	int chNo;
	String groupName;
	int groupId;
	
	public FeedRecord() {	
	}
}
