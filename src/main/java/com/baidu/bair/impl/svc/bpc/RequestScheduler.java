/*
 * Sends requests through a BpcService worker on a dedicated thread: a LocalClient for type 1,
 * otherwise a RemoteClient with FlushCallback as its lifecycle hook. schedule() wraps a request in
 * a PendingTask, queues it and signals the thread. For mode 2 it also persists the request to a
 * CacheStore after 200 ms, unless a response arrives first. The thread peeks at the queue head and
 * sends it; on success the task moves to inFlight, and on failure it waits up to 2 s and retries
 * the same head. ResponseHandler completes tasks from inFlight.
 */
package com.baidu.bair.impl.svc.bpc;

import android.os.Parcel;

import com.baidu.bair.impl.common.sync.DelayTimer;
import com.baidu.bair.impl.svc.bpc.cache.CacheStore;
import com.baidu.bair.impl.svc.bpc.client.LocalClient;
import com.baidu.bair.impl.svc.bpc.client.RemoteClient;
import com.baidu.bair.impl.svc.bpc.stats.StatsRegistry;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RequestScheduler {
	private int startCount = 0;

	/**
	 * The first call creates the worker and store and starts the thread; later calls only count.
	 * The framework runtime's context must be available.
	 */
	public final synchronized void start(int type) {
		if (startCount == 0) {
			ResponseHandler handler = new ResponseHandler(this);

			switch (type) {
			case 1:
				worker = new LocalClient();
				worker.setListener(handler);
				worker.start();
				break;

			default:
				worker = new RemoteClient();
				worker.setLifecycle(new FlushCallback(this));
				worker.setListener(handler);
				worker.start();
				break;
			}

			cacheLayer = new CacheStore(SvcFrameworkImpl.SvcFrameworkHolder.getInstance().runtime.getApplicationContext());
			thread.start();
		}

		startCount++;
	}

	public final String schedule(BpcRequest request) {
		StatsRegistry.getInstance().recordPrimary("100", "");
		StatsRegistry.getInstance().recordPrimary("100", "3");

		request.state = 1;

		PendingTask task = new PendingTask(request);

		if (request.mode == 2) {
			// The persistence task runs on the executor while the request is also queued for
			// sending.
			executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);

			StatsRegistry.getInstance().recordPrimary("100", "2");
		} else {
			StatsRegistry.getInstance().recordPrimary("100", "1");
		}

		// Holding the lock keeps FlushCallback's queue swap from losing this add.
		synchronized (lock) {
			queue.add(task);
		}

		throttle.notifyWaiters();
		return request.requestId;
	}

	private long delayMillis = 200;
	private SchedulerThread thread = new SchedulerThread();
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

	/**
	 * Replaced wholesale by FlushCallback, which swaps it under lock.
	 */
	ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
	/**
	 * Request ID to PendingTask for requests the worker accepted.
	 */
	ConcurrentHashMap inFlight = new ConcurrentHashMap();

	BpcService worker;
	CacheStore cacheLayer;

	DelayTimer throttle = new DelayTimer();

	Object lock = new Object();

	/**
	 * Set by FlushCallback while it rebuilds the queue.
	 */
	boolean paused = false;

	final class PendingTask implements Runnable {
		/**
		 * Guards state between run() and ResponseHandler, so a request is never persisted after
		 * its response has been handled.
		 */
		Object lock = new Object();
		BpcRequest request;
		/**
		 * 1 means neither persisted nor answered; 2 means one of them has happened.
		 */
		int state;

		public PendingTask(BpcRequest request) {
			this.request = request;
			this.state = 1;
		}

		@Override
		public final void run() {
			synchronized (lock) {
				switch (state) {
				case 1:
					// The entry is tagged with the request ID and the worker version, and holds
					// the request in the parcel format that BpcRequest.CREATOR reads back.
					CacheStore.Entry entry = new CacheStore.Entry();
					Parcel holder = Parcel.obtain();

					entry.tag = request.requestId;
					entry.ext = worker.getVersion();

					request.writeToParcel(holder, 0);
					entry.data = holder.marshall();

					cacheLayer.put(entry);
					state = 2;

					StatsRegistry.getInstance().recordPrimary("300", "");

					break;

				default:
					break;
				}
			}
		}
	}

	private final class SchedulerThread extends Thread {
		@Override
		public final void run() {
			while (!isInterrupted()) {
				try {
					if (paused == false) {
						while (!queue.isEmpty()) {
							// peek, not poll, so a failed send leaves the task at the head for the
							// next try.
							PendingTask task = (PendingTask) queue.peek();
							BpcRequest request = task.request;

							if (request == null) {
								queue.poll();
								continue;
							}

							// The version and start time are stamped again on every attempt.
							request.version = worker.getVersion();
							request.startTime = System.currentTimeMillis();

							// A non-null ID means the worker accepted the request.
							String requestId = worker.handle(request);
							StatsRegistry.getInstance().recordPrimary("200", "");

							if (requestId != null) {
								queue.poll();
								inFlight.put(request.requestId, task);

								StatsRegistry.getInstance().recordPrimary("200", "3");
							} else {
								StatsRegistry.getInstance().recordPrimary("200", "4");
							}

							if (requestId == null) {
								// Waits up to 2 s, or until signalled, before the loop retries the
								// same head.
								throttle.waitFor(2000);
							}
						}
					}
				} catch (Exception e) { }

				// Any exception in the drain is swallowed, and the loop goes on after this reset.
				throttle.reset();
			}
		}
	}

	/**
	 * Orders tasks by ascending createTime; equal times compare as 0, so Collections.sort keeps
	 * their existing order.
	 */
	public static final class TimeComparator implements Comparator {
		@Override
		public final int compare(Object c1, Object c2) {
			PendingTask left = (PendingTask) c1;
			PendingTask right = (PendingTask) c2;

			long leftTime = left.request.createTime;
			long rightTime = right.request.createTime;

			if (leftTime < rightTime) {
				return -1;
			}

			if (leftTime > rightTime) {
				return 1;
			}

			return 0;
		}
	}
}
