/*
 * Lazy singleton that builds one UpDownloadControl at first use and shares it with every cache
 * miss.
 */
package com.baidu.brain.cache.datacache;

import android.content.Context;

import com.baidu.bair.ext.svc.updownload.UpDownloadControl;

/**
 * Holds the context and the download options the cache uses for a miss.
 */
public final class UploadManager {
	private static volatile UploadManager instance;

	Context context;
	UpDownloadControl downloadMode;

	private UploadManager(Context context) {
		// The application context is kept instead of the caller's, so the singleton does not hold
		// on to an Activity.
		this.context = context.getApplicationContext();
		downloadMode = new UpDownloadControl();
		downloadMode.setOverwrite(true);
		// These option values are fixed at construction and never changed afterwards in this
		// class.
		downloadMode.setNetType(4094);
		downloadMode.setTryCount(1);
		downloadMode.setTaskType(1);
	}

	public static UploadManager getInstance(Context context) {
		if (instance == null) {
			synchronized (UploadManager.class) {
				if (instance == null) {
					instance = new UploadManager(context);
				}
			}
		}
		return instance;
	}
}
