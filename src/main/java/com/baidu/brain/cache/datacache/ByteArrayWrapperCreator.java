/*
 * Parcelable creator that rebuilds ByteArrayWrapper objects from a Parcel and allocates
 * ByteArrayWrapper arrays of the requested size.
 */
package com.baidu.brain.cache.datacache;

import android.os.Parcel;
import android.os.Parcelable;

final class ByteArrayWrapperCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel parcel)
  {
    return new ByteArrayWrapper(parcel);
  }
  
  public final Object[] newArray(int size)
  {
    return new ByteArrayWrapper[size];
  }
}
