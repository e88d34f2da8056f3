/*
 * Process-wide string guarded by a ReentrantReadWriteLock: reads share the read lock, setToken
 * takes the write lock. LanguageConfig reads and writes the same value, so setting a language
 * replaces the token that ReportClient picks up when it is first built.
 */
package com.baidu.brain.support;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class TokenHolder {
	
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	
	private String token;

	public final static TokenHolder INSTANCE = new TokenHolder();
	private TokenHolder() {}
	
	public final String getToken() {
		readLock.lock();
		try {
			return token;
		} finally {
			readLock.unlock();
		}
	}
	
	/**
	 * Returns this so calls can be chained.
	 */
	public final TokenHolder setToken(String token) {
		writeLock.lock();
		try {
			this.token = token;
		} finally {
			writeLock.unlock();
		}
		return this;
	}

	/**
	 * The language card texts are picked for; it is the shared token.
	 */
	public static final class LanguageConfig {
		public static String getLanguage() {
			return INSTANCE.getToken();
		}

		public static void setLanguage(String language) {
			INSTANCE.setToken(language);
		}
	}
}
