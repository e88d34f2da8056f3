/*
 * Wraps a byte array so it can cross a Parcel or be Java-serialized.
 */
package com.baidu.brain.cache.datacache;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

class ByteArrayWrapper
  implements Parcelable, Serializable
{
  public static final Parcelable.Creator CREATOR = new ByteArrayWrapperCreator();
  byte[] data = null;
  
  /**
   * Reads the array back in the same form writeToParcel wrote it; a null array round-trips as
   * null.
   */
  protected ByteArrayWrapper(Parcel parcel)
  {
    this.data = parcel.createByteArray();
  }
  
  public ByteArrayWrapper(byte[] data)
  {
    this.data = data;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeByteArray(this.data);
  }
}
