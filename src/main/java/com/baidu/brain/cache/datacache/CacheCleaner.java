/*
 * Background trimmer for a SqlCacheStore that loops forever. On each pass it holds the class-wide
 * lock that SqlCacheStore.get and put also take, shrinks the cache_data table, asks the file tier
 * to trim, reports a bit mask of which tiers shrank, then sleeps.
 */
package com.baidu.brain.cache.datacache;

import android.database.Cursor;

import com.baidu.brain.cache.datacache.database.CacheDatabase;
import com.baidu.brain.support.ReportClient;

final class CacheCleaner
  implements Runnable
{
  final SqlCacheStore store;
  
  CacheCleaner(SqlCacheStore store)
  {
    this.store = store;
  }
  
  public final void run()
  {
    for (;;)
    {
      synchronized (SqlCacheStore.class)
      {
        CacheDatabase database = this.store.dbHelper;
        // Loads every row only to count it; above 10000 rows the table is cut back.
        Cursor countCursor = database.db.rawQuery("select * from cache_data", null);
        int dbTrimmed;
        if (countCursor == null)
        {
          dbTrimmed = 0;
        }
        else
        {
          int count = countCursor.getCount();
          countCursor.close();
          if (count <= 10000)
          {
            dbTrimmed = 0;
          }
          else
          {
            // drop the oldest rows so that about 8000 remain
            int offset = count - 8000;
            String[] columns = { "update_time" };
            Cursor timeCursor = database.db.query("cache_data", columns, null, null, null, null, "update_time ASC");
            if (timeCursor == null)
            {
              dbTrimmed = 0;
            }
            else
            {
              // Example: 12000 rows give an offset of 4000, so the update_time of the 4001st
              // oldest row becomes the cutoff and the rows older than it are deleted; rows sharing
              // the cutoff timestamp all survive.
              timeCursor.moveToPosition(offset);
              String where = "update_time<\"" + timeCursor.getLong(0) + "\"";
              database.db.delete("cache_data", where, null);
              timeCursor.close();
              dbTrimmed = 1;
            }
          }
        }
        boolean filesTrimmed = this.store.fileStore.trimCache();
        // Bit 1 means the table was trimmed and bit 2 that the file store reported trimming, so
        // both together give 3; nothing is reported when the value is 0.
        int flags;
        if (dbTrimmed != 0) {
          flags = 1;
        } else {
          flags = 0;
        }
        if (filesTrimmed) {
          flags += 2;
        }
        if (flags != 0) {
          ReportClient.getInstance().reportKeyValue(924, 924003, flags);
        }
      }
      try
      {
        // run again every three hours
        Thread.sleep(10800000L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }
}
