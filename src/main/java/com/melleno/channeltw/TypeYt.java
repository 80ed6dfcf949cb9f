package com.melleno.channeltw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video entry of the feed; written to a Parcel in the order TypeYtCreator reads it.
 */
public class TypeYt implements Parcelable {
	public static final Parcelable.Creator CREATOR = new TypeYtCreator();

	String id;
	String published;
	String title;
	String content;
	String thumbnailUrl;
	String watchUrl;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(published);
		parcel.writeString(title);
		parcel.writeString(content);
		parcel.writeString(thumbnailUrl);
		parcel.writeString(watchUrl);
	}
}
