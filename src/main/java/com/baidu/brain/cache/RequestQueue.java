/*
 * Lazy process-wide singleton. The first call builds the task queue and starts one daemon thread
 * that runs a DispatchLoop over a CacheDispatcher wrapping that queue.
 */
package com.baidu.brain.cache;

import android.content.Context;

import com.baidu.brain.cache.datacache.CacheDispatcher;
import com.baidu.brain.cache.datacache.DispatchLoop;
import com.baidu.brain.cache.datacache.TaskQueue;

/**
 * The image cache's task queue, served by one dispatch thread.
 */
public final class RequestQueue {
	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile RequestQueue instance;

	public final TaskQueue taskQueue;

	private RequestQueue(Context context) {
		taskQueue = new TaskQueue();
		Thread thread = new Thread(new DispatchLoop(new CacheDispatcher(taskQueue, context)));
		// As a daemon thread, the dispatch loop does not keep the process alive by itself.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Only the first caller's context is used, exactly as passed; later contexts are ignored.
	 */
	public static RequestQueue getInstance(Context context) {
		if (instance == null) {
			synchronized (RequestQueue.class) {
				if (instance == null) {
					instance = new RequestQueue(context);
				}
			}
		}
		return instance;
	}
}
