package com.melleno.channeltw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One MOD title or category from the site: its id, name and image link. Parcelled in the order
 * TypeFeedCreator reads: id, name, imgLink.
 */
public final class TypeFeed implements Parcelable {
	public static final Parcelable.Creator CREATOR = new TypeFeedCreator();

	int id;
	String name;
	String imgLink;

	public TypeFeed() {
		id = -1;
		name = "";
		imgLink = "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(imgLink);
	}
}
