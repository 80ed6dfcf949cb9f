package com.melleno.channeltw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One programme row of a channel's day: time, title, description, details link and the two icon
 * flags of the guide site. Written to a Parcel in the order TypeChFeedCreator reads it.
 */
public class TypeChFeed implements Parcelable {
	public static final Parcelable.Creator CREATOR = new TypeChFeedCreator();

	String time;
	String title;
	String desc;
	String link;
	boolean hasIcon1;
	boolean hasIcon2;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(time);
		parcel.writeString(title);
		parcel.writeString(desc);
		parcel.writeString(link);
		parcel.writeByte((byte)(hasIcon2 ? 1 : 0));
		parcel.writeByte((byte)(hasIcon1 ? 1 : 0));
	}
}
