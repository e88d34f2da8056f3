/*
 * Presents one byte array as a single-row Android Cursor whose only real value is the blob
 * returned by getBlob. Iteration runs on position: moveToFirst, or moveToNext from the starting
 * -1, lands on the row, and a further moveToNext reports the end. Every other query returns a
 * fixed default, and the close, observer and extras methods do nothing.
 */
package com.baidu.brain.cache.datacache;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

public final class ByteArrayCursor
  implements Cursor
{
  /**
   * Holds the bytes passed to the constructor; getBlob hands back its data field.
   */
  ByteArrayWrapper wrapper;
  // The one row is at 0; the cursor starts before it.
  private int position = -1;
  
  public ByteArrayCursor(byte[] data)
  {
    this.wrapper = new ByteArrayWrapper(data);
  }
  
  public final void close() {}
  
  public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {}
  
  @Deprecated
  public final void deactivate() {}
  
  /**
   * Ignores columnIndex, so every column of the one row yields the same array, and it answers even
   * before the cursor has moved onto the row.
   */
  public final byte[] getBlob(int columnIndex)
  {
    return this.wrapper.data;
  }
  
  public final int getColumnCount()
  {
    return 0;
  }
  
  public final int getColumnIndex(String columnName)
  {
    return 0;
  }
  
  public final int getColumnIndexOrThrow(String columnName)
  {
    return 0;
  }
  
  public final String getColumnName(int columnIndex)
  {
    return null;
  }
  
  public final String[] getColumnNames()
  {
    return new String[0];
  }
  
  /**
   * Fixed at one row, which also caps position in moveToNext.
   */
  public final int getCount()
  {
    return 1;
  }
  
  public final double getDouble(int columnIndex)
  {
    return 0.0D;
  }
  
  public final Bundle getExtras()
  {
    return null;
  }
  
  public final float getFloat(int columnIndex)
  {
    return 0.0F;
  }
  
  public final int getInt(int columnIndex)
  {
    return 0;
  }
  
  public final long getLong(int columnIndex)
  {
    return 0L;
  }
  
  public final Uri getNotificationUri()
  {
    return null;
  }
  
  public final int getPosition()
  {
    return 0;
  }
  
  public final short getShort(int columnIndex)
  {
    return 0;
  }
  
  public final String getString(int columnIndex)
  {
    return null;
  }
  
  public final int getType(int columnIndex)
  {
    return 0;
  }
  
  public final boolean getWantsAllOnMoveCalls()
  {
    return false;
  }
  
  public final boolean isAfterLast()
  {
    return false;
  }
  
  public final boolean isBeforeFirst()
  {
    return false;
  }
  
  public final boolean isClosed()
  {
    return false;
  }
  
  public final boolean isFirst()
  {
    return false;
  }
  
  public final boolean isLast()
  {
    return false;
  }
  
  public final boolean isNull(int columnIndex)
  {
    return false;
  }
  
  public final boolean move(int offset)
  {
    return false;
  }
  
  /**
   * Jumps straight to the row and always succeeds, since the count is never zero.
   */
  public final boolean moveToFirst()
  {
    this.position = 0;
    return true;
  }
  
  public final boolean moveToLast()
  {
    return false;
  }
  
  public final boolean moveToNext()
  {
    // Clamping at getCount stops repeated calls from growing position: from -1 the first call
    // gives 0 and true, the second gives 1 and false, and later calls stay at 1 and false.
    this.position = Math.min(this.position + 1, getCount());
    return this.position < getCount();
  }
  
  public final boolean moveToPosition(int position)
  {
    return false;
  }
  
  public final boolean moveToPrevious()
  {
    return false;
  }
  
  @Deprecated
  public final boolean requery()
  {
    return false;
  }
  
  public final Bundle respond(Bundle extras)
  {
    return null;
  }
  
  public final void registerContentObserver(ContentObserver observer) {}
  
  public final void registerDataSetObserver(DataSetObserver observer) {}
  
  public final void setExtras(Bundle extras) {}
  
  public final void setNotificationUri(ContentResolver resolver, Uri uri) {}
  
  public final void unregisterContentObserver(ContentObserver observer) {}
  
  public final void unregisterDataSetObserver(DataSetObserver observer) {}
}
