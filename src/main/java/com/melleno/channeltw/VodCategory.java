package com.melleno.channeltw;

import java.util.ArrayList;

/**
 * A categoryId of -1 marks unset. itemCount is filled by fetchVodPage when this object is passed.
 */
public final class VodCategory
{
	int categoryId;
	String name;
	ArrayList items;
	int itemCount;	// number of items in the category's first row
	
	public VodCategory() {
		categoryId = -1;
		name = "";
		items = new ArrayList();
		itemCount = 0;
	}
}
