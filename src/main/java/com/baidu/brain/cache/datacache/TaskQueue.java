/*
 * Holds CacheTasks in an unbounded FIFO blocking queue, so producers are never refused for lack of
 * room.
 */
package com.baidu.brain.cache.datacache;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 任务队列
 * 
 */
public final class TaskQueue {
	LinkedBlockingQueue queue;

	public TaskQueue() {
		this.queue = new LinkedBlockingQueue();
	}

	/**
	 * Returns false only when the calling thread is interrupted while inserting.
	 */
	public final boolean enqueue(CacheTask task) {
		try {
			this.queue.put(task);

			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Blocks until a task arrives; an interrupt makes it return null, which callers must handle.
	 */
	public final CacheTask dequeue() {
		try {
			CacheTask task = (CacheTask) this.queue.take();
			return task;
		} catch (InterruptedException e) {
			e.printStackTrace();

			return null;
		}
	}

}
