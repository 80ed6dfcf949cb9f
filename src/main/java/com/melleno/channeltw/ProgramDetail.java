package com.melleno.channeltw;

/**
 * A MOD programme page: ActivityModInfo fills link, name and imageUrl from the list, and
 * fetchProgramDetail reads the page's five items and its description. Text fields start empty.
 */
public final class ProgramDetail {
	String link;
	String name;
	String imageUrl;
	String channelNo;
	String channelName;
	String startTime;
	String day;
	String fifthItem;
	String description;

	public ProgramDetail() {
		link = "";
		name = "";
		imageUrl = "";
		channelNo = "";
		channelName = "";
		startTime = "";
		day = "";
		fifthItem = "";
		description = "";
	}
}
