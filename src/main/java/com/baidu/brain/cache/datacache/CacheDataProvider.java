/*
 * Content provider that lets other components read and write the layered byte cache. Insert stores
 * data under a key, and query returns the bytes wrapped in a one-row cursor; delete, update and
 * getType do nothing.
 */
package com.baidu.brain.cache.datacache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class CacheDataProvider
  extends ContentProvider
{
  /**
   * Created on the first insert or query rather than in onCreate. Building it also builds a
   * SqlCacheStore, which opens the database and starts a cleaner thread.
   */
  private MemoryCache memoryCache = null;
  
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    return 0;
  }
  
  public String getType(Uri uri)
  {
    return null;
  }
  
  public Uri insert(Uri uri, ContentValues values)
  {
    if (this.memoryCache == null) {
      this.memoryCache = new MemoryCache(getContext());
    }
    // The ContentValues must carry both a key string and a data byte array, because
    // MemoryCache.put reads the array's length.
    String key = values.getAsString("key");
    byte[] data = values.getAsByteArray("data");
    this.memoryCache.put(key, data);
    return null;
  }
  
  public boolean onCreate()
  {
    return true;
  }
  
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    if (this.memoryCache == null) {
      this.memoryCache = new MemoryCache(getContext());
    }
    // the cache key is passed as the first selection argument
    String key = selectionArgs[0];
    byte[] data = this.memoryCache.get(key);
    // A miss still yields a cursor, whose blob is null.
    return new ByteArrayCursor(data);
  }
  
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    return 0;
  }
}
