/*
 * Rebuilds a TypeYt from a Parcel by reading six strings in the order id, published, title,
 * content, thumbnail URL, watch URL; whatever writes the parcel must use the same order.
 */
package com.melleno.channeltw;

import android.os.Parcel;
import android.os.Parcelable;

final class TypeYtCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      TypeYt video = new TypeYt();
      video.id = parcel.readString();
      video.published = parcel.readString();
      video.title = parcel.readString();
      video.content = parcel.readString();
      video.thumbnailUrl = parcel.readString();
      video.watchUrl = parcel.readString();
      return video;
   }

   @Override
   public final Object[] newArray(int size) {
      return new TypeYt[size];
   }
}
