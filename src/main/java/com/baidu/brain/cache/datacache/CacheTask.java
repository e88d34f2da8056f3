/*
 * Pairs a cache key with the listener that receives its result; the listener may be null, and both
 * runner classes check for that.
 */
package com.baidu.brain.cache.datacache;

import com.baidu.brain.cache.CacheCallback;

/**
 * Cache任务
 * 
 */
public final class CacheTask {
	CacheCallback listener;
	String key;
	
	public CacheTask(String key, CacheCallback listener) {
		this.listener = listener;
		this.key = key;
	}
}
