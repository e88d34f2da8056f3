/*
 * Second and third tiers of the byte cache, shared by all instances through a class-wide lock.
 * Values up to 4048 bytes go into the cache_data table with an update_time, and larger ones go to
 * a FileCache. Reads try the table first and fall back to the file store. With MemoryCache in
 * front, a 2000-byte value lives in memory and the table, a 3000-byte value only in the table, and
 * a 5000-byte value only in a file.
 */
package com.baidu.brain.cache.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.brain.cache.datacache.database.CacheDatabase;
import com.baidu.brain.cache.datacache.file.FileCache;

import java.util.Date;

public class SqlCacheStore
  extends CacheStore
{
  CacheDatabase dbHelper;
  FileCache fileStore;
  
  public SqlCacheStore(Context context)
  {
    this.dbHelper = new CacheDatabase(context);
    this.fileStore = new FileCache(context);
    // Every constructed instance starts another cleaner thread, which never ends.
    new Thread(new CacheCleaner(this)).start();
  }
  
  @Override
  public final byte[] get(String key)
  {
    // Locking on the class, not the instance, serializes reads and writes with CacheCleaner and
    // with any other SqlCacheStore.
    synchronized (SqlCacheStore.class)
    {
      Cursor cursor = this.dbHelper.queryByKey(key);
      byte[] data = null;
      if ((cursor != null) && (cursor.moveToNext())) {
        data = cursor.getBlob(0);
      }
      if (cursor != null) {
        cursor.close();
      }
      // Values over 4048 bytes never get a table row, so a table miss sends the read to the file
      // store.
      if (data == null) {
        data = this.fileStore.readFile(key);
      }
      return data;
    }
  }
  
  @Override
  public final boolean put(String key, byte[] data)
  {
    boolean stored = false;
    synchronized (SqlCacheStore.class)
    {
      // large payloads are kept in the file store instead of the database
      if (data.length > 4048)
      {
        // Removing any table row first keeps get, which checks the table before files, from
        // returning an older small value for this key.
        this.dbHelper.db.delete("cache_data", "key_id=?", new String[] { key });
        stored = this.fileStore.writeFile(key, data);
      }
      else
      {
        Cursor cursor = this.dbHelper.queryByKey(key);
        // If the query yields no cursor, nothing is written and false is returned.
        if (cursor != null)
        {
          if (cursor.moveToNext())
          {
            ContentValues values = new ContentValues();
            values.put("data", data);
            // Each write refreshes update_time, which CacheCleaner uses to choose the rows to
            // delete.
            values.put("update_time", Long.valueOf(new Date().getTime()));
            this.dbHelper.db.update("cache_data", values, "key_id=?", new String[] { key });
            stored = true;
          }
          else
          {
            ContentValues values = new ContentValues();
            values.put("key_id", key);
            values.put("data", data);
            values.put("update_time", Long.valueOf(new Date().getTime()));
            // insert returns -1 on failure, so stored is false in that case.
            stored = this.dbHelper.db.insert("cache_data", "key_id", values) != -1L;
          }
          cursor.close();
        }
      }
      return stored;
    }
  }
}
