/*
 * Callback contract for cache consumers: a readiness signal, then a result code with its bytes.
 */
package com.baidu.brain.cache;

public abstract interface CacheCallback
{
  public abstract void onReady();
  
  public abstract void onResult(int code, byte[] data);
}
