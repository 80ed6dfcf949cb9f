package com.melleno.channeltw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads id, name and imgLink in that order, which must match the order they are written.
 */
final class TypeFeedCreator implements Parcelable.Creator // custom creator which returns an instance of the parcelable class
{

	@Override
	public Object createFromParcel(Parcel in) {
		TypeFeed typeFeed_obj = new TypeFeed();
		
		typeFeed_obj.id = in.readInt();
		typeFeed_obj.name = in.readString();
		typeFeed_obj.imgLink = in.readString();
		
		return typeFeed_obj;

	}

	@Override
	public Object[] newArray(int size) {
		return new TypeFeed[size];
	}

}
