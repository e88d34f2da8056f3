/*
 * First layer of the byte cache: a small in-memory queue in front of a SqlCacheStore. Reads check
 * memory first, then fall through to the store and copy small results back. Writes update memory
 * and always pass through to the store. Only values of at most 2048 bytes are held in memory, and
 * the oldest entries are evicted once their combined size passes 102400 bytes.
 */
package com.baidu.brain.cache.datacache;

import android.content.Context;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MemoryCache
  extends CacheStore
{
  /**
   * Holds CacheEntry objects in recency order; a hit moves its entry to the tail, so poll removes
   * the least recently used one.
   */
  private Queue entries;
  /**
   * Sum of the data lengths of the queued entries.
   */
  private int totalSize = 0;
  
  public MemoryCache(Context context)
  {
    this.next = new SqlCacheStore(context);
    this.totalSize = 0;
    this.entries = new ConcurrentLinkedQueue();
  }
  
  private void addEntry(CacheEntry entry)
  {
    // Example: with 101000 bytes queued, adding a 2000-byte entry gives 103000, so head entries
    // are polled until the total is at most 102400.
    this.totalSize = (entry.data.length + this.totalSize);
    this.entries.add(entry);
    // evict the oldest entries once the memory budget is exceeded
    while (this.totalSize > 102400)
    {
      CacheEntry evicted = (CacheEntry)this.entries.poll();
      this.totalSize -= evicted.data.length;
    }
  }
  
  private CacheEntry findEntry(String key)
  {
    Iterator iterator = this.entries.iterator();
    while (iterator.hasNext())
    {
      CacheEntry entry = (CacheEntry)iterator.next();
      if (entry.key.equals(key)) {
        return entry;
      }
    }
    return null;
  }
  
  @Override
  public final byte[] get(String key)
  {
    CacheEntry entry = findEntry(key);
    byte[] data;
    if (entry == null)
    {
      if (this.next != null)
      {
        data = this.next.get(key);
        if ((data != null) && (data.length <= 2048)) {
          addEntry(new CacheEntry(data, key));
        }
      }
      else
      {
        data = null;
      }
    }
    else
    {
      // Removing and re-adding moves the hit to the tail, so it is evicted last.
      this.entries.remove(entry);
      this.entries.add(entry);
      data = entry.data;
    }
    return data;
  }
  
  @Override
  public final boolean put(String key, byte[] data)
  {
    CacheEntry oldEntry = findEntry(key);
    // data must not be null, since its length is read below.
    CacheEntry newEntry = new CacheEntry(data, key);
    if (oldEntry != null)
    {
      // The old entry is dropped even when the new value is too large to keep, so memory never
      // serves the replaced bytes.
      this.entries.remove(oldEntry);
      this.totalSize -= oldEntry.data.length;
    }
    if (newEntry.data.length <= 2048) {
      addEntry(newEntry);
    }
    if (this.next != null) {
      // The return value reflects only the next store's write, so true means the SqlCacheStore
      // stored the value.
      return this.next.put(newEntry.key, newEntry.data);
    }
    return false;
  }
}
