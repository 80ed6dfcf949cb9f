/*
 * Rebuilds a TypeInfo from a Parcel by reading eight strings in a fixed order; whatever writes the
 * parcel must write them in this same order, or fields come out swapped. newArray supplies typed
 * arrays for the framework.
 */
package com.melleno.channeltw;

import android.os.Parcel;
import android.os.Parcelable;

final class TypeInfoCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      TypeInfo info = new TypeInfo();
      info.name = parcel.readString();
      info.type = parcel.readString();
      info.channelName = parcel.readString();
      info.description = parcel.readString();
      info.time = parcel.readString();
      info.url = parcel.readString();
      info.imageUrl = parcel.readString();
      info.channelId = parcel.readString();
      return info;
   }

   @Override
   public final Object[] newArray(int size) {
      return new TypeInfo[size];
   }
}
