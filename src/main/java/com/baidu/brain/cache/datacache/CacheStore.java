/*
 * Abstract byte store keyed by strings; each store may reference a following store through next.
 */
package com.baidu.brain.cache.datacache;

public abstract class CacheStore
{
  protected CacheStore next = null;
  
  public abstract byte[] get(String key);
  
  public abstract boolean put(String key, byte[] data);
}
