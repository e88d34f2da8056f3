package com.baidu.brain.cache.datacache;

import android.content.Context;

/**
 * CacheProvider以单例模式保存缓存ContentProvider的URI和Context
 * 
 * 
 */
public final class CacheProvider {

	final String uri;//ContentProvider的URI
	Context context;
	private static volatile CacheProvider instance = null;

	private CacheProvider(Context context) {
		this.context = context.getApplicationContext();

		final String pkg = this.context.getPackageName();

		// 拼接URI
		StringBuffer sb = new StringBuffer("content://");
		sb.append(pkg)
				.append(".brain.cache");
		this.uri = sb.toString();
	}

	public static CacheProvider getInstance(Context context) {
		if (instance == null) {
			// Double-checked locking on a volatile field ensures that only one instance is built,
			// even when first calls race.
			synchronized (CacheProvider.class) {
				if (instance == null) {
					instance = new CacheProvider(context);
				}
			}
		}
		return instance;
	}

}
