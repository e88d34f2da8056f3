/*
 * Process-wide holder for the app key, app version and channel id. Each getter reads under the
 * read lock of a ReentrantReadWriteLock, so readers do not block each other and see a value
 * written under the write lock. ReportClient reads the app version from here once, when it is
 * built.
 */
package com.baidu.brain.support;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class AppInfoHolder {
	
	/**
	 * The read and write locks below are views of this one lock, so they exclude each other.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	
	private String appKey;
	private String appVersion;
	private String channelId;
	
	final public static AppInfoHolder INSTANCE = new AppInfoHolder();
	private AppInfoHolder() {}
	
	final public String getAppKey() {
		readLock.lock();
		try {
			return appKey;
		} finally {
			readLock.unlock();
		}
	}
	
	final public String getAppVersion() {
		readLock.lock();
		try {
			return appVersion;
		} finally {
			readLock.unlock();
		}
	}
	
	final public String getChannelId() {
		readLock.lock();
		try {
			return channelId;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Language group used when a card has no text for the current language; "all" as in
	 * CardMetaData.pickValue.
	 */
	public static final class DefaultLanguage {
		public static String getLanguage() {
			return "all";
		}
	}
}
