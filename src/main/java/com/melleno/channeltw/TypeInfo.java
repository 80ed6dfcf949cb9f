package com.melleno.channeltw;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One programme's details page: name, the info rows (channel, time, type), description, about
 * texts, stars, image and link. A fresh TypeInfo is an empty placeholder; its texts start "".
 * Written to a Parcel in the order TypeInfoCreator reads it.
 */
public class TypeInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new TypeInfoCreator();

	String name = "";
	String type = "";
	String channelName = "";
	String channelId = "";
	String time = "";
	String description = "";
	String url = "";
	String imageUrl = "";
	String stars = "";
	ArrayList aboutTexts = new ArrayList();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		parcel.writeString(type);
		parcel.writeString(channelName);
		parcel.writeString(description);
		parcel.writeString(time);
		parcel.writeString(url);
		parcel.writeString(imageUrl);
		parcel.writeString(channelId);
	}
}
