/*
 * Rebuilds TypeChFeed objects from a Parcel, reading four strings and then two flag bytes; the
 * read order must match the order the object was written in.
 */
package com.melleno.channeltw;

import android.os.Parcel;
import android.os.Parcelable;

final class TypeChFeedCreator implements Parcelable.Creator // custom creator which returns an instance of the parcelable class
{

	@Override
	public Object createFromParcel(Parcel in) {
		TypeChFeed  typeChFeed_obj = new TypeChFeed();
		
		typeChFeed_obj.time = in.readString();
		typeChFeed_obj.title = in.readString();
		typeChFeed_obj.desc = in.readString();
		typeChFeed_obj.link = in.readString();
		// A byte counts as true only when it is exactly 1.
		typeChFeed_obj.hasIcon2 = in.readByte() == 1;
		typeChFeed_obj.hasIcon1 = in.readByte() == 1;
		
		return typeChFeed_obj;

	}

	@Override
	public Object[] newArray(int size) {
		return new TypeChFeed[size];
	}

}
