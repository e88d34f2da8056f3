/*
 * Holds one cached byte payload with the string key it is stored under.
 */
package com.baidu.brain.cache.datacache;

public final class CacheEntry
{
  byte[] data;
  String key;
  
  public CacheEntry(byte[] data, String key)
  {
    this.data = data;
    this.key = key;
  }
}
