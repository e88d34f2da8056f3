/*
 * Singleton that holds requests for BpcControllers registered by handler ID and dispatches them on
 * a background thread. put() wraps a request in a DelayedTask, queues it and signals the thread.
 * On its first pass the thread replays stored entries that no TagFilter claims; on every pass it
 * drains the queue to the controller, or completes the request with status 3 once its TTL has run
 * out. It then replays stored entries for keys in readyQueue. Responses return through
 * CacheResponseHandler via inFlight. Controllers must be registered before the first init, because
 * only that call wires them.
 */
package com.baidu.bair.impl.svc.bpc;

import android.content.Context;
import android.os.Parcel;

import com.baidu.bair.impl.common.sync.DelayTimer;
import com.baidu.bair.impl.svc.bpc.cache.CacheStore;
import com.baidu.bair.impl.svc.bpc.stats.StatsRegistry;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestCache {
	/**
	 * put() signals this and the thread resets it after each pass.
	 */
	public DelayTimer stats = new DelayTimer();

	private boolean enabled = true;

	/**
	 * Created lazily by the first getInstance call.
	 */
	private static RequestCache instance = null;

	public static RequestCache getInstance() {
		if (instance == null) {
			synchronized (RequestCache.class) {
				if (instance == null) {
					instance = new RequestCache();
				}
			}
		}
		return instance;
	}
	
	private RequestCache() {
	}

	private CacheStore store;
	/**
	 * Tasks from put() waiting for the thread to dispatch them.
	 */
	private ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
	
	/**
	 * Request ID to DelayedTask for requests sent to a controller; CacheResponseHandler reads and
	 * clears it.
	 */
	public ConcurrentHashMap inFlight = new ConcurrentHashMap();

	/**
	 * Started by the first init call.
	 */
	private CacheThread thread = new CacheThread();

	/**
	 * Runs expiry completions, backoff retries and eviction retries.
	 */
	ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

	/**
	 * Counts init calls; only the call that sees 0 does the setup.
	 */
	public AtomicInteger counter = new AtomicInteger();

	/**
	 * Method name to TagFilter; a stored entry whose tag any filter accepts is not replayed.
	 */
	private ConcurrentHashMap listeners = new ConcurrentHashMap();
	/**
	 * Method name to RequestListener, found through a task's callbackKey; replayed requests use
	 * the key "cache".
	 */
	public ConcurrentHashMap callbacks = new ConcurrentHashMap();
	/**
	 * Handler ID to BpcController.
	 */
	public ConcurrentHashMap handlers = new ConcurrentHashMap();

	private RequestListener responseHandler = new CacheResponseHandler(this);
	
	/**
	 * Keys matched with store.findByExt; each matching entry is replayed.
	 */
	public ConcurrentLinkedQueue readyQueue = new ConcurrentLinkedQueue();

	private final class CacheThread extends Thread {
		/**
		 * Dispatches like DelayedTask.run, but without counting an attempt or recording "700".
		 */
		private void drainPending() {
			while (true) {
				DelayedTask delayTask = (DelayedTask) pending.poll();

				if (delayTask == null) {
					break;
				}

				StatsRegistry.getInstance().recordSecondary("600", "");
				
				// Example: createTime 1000 with the default TTL of 86,400,000 counts as expired
				// once the clock passes 86,401,000.
				if (delayTask.request.createTime + delayTask.request.ttl < System.currentTimeMillis()) {
					// An expired request is not sent; ExecuteTask reports it through the response
					// handler with status 3.
					ExecuteTask executeTask = new ExecuteTask(delayTask.request);
					inFlight.put(delayTask.request.requestId, delayTask);

					executor.execute(executeTask);

					StatsRegistry.getInstance().recordSecondary("600", "4");
				} else {
					BpcController controller = (BpcController) handlers.get(delayTask.request.handlerId);

					// With no controller for the handler ID, the task is dropped: it is neither
					// put in inFlight nor rescheduled.
					if (controller != null) {
						inFlight.put(delayTask.request.requestId, delayTask);
						delayTask.request.startTime = System.currentTimeMillis();
						controller.handle(delayTask.request);
						StatsRegistry.getInstance().recordSecondary("600", "3");
					}
				}
			}
		}

		@Override
		public final void run() {
			while (!isInterrupted()) {
				// enabled starts true and is cleared here, so this replay runs on the first pass.
				if (enabled) {
					enabled = false;

					// store is set by init before the thread starts.
					List items = store.getAll();
					Iterator ir = listeners.keySet().iterator();
					List pendingList = new LinkedList();

					while (ir.hasNext()) {
						Object key = ir.next();
						Object listener = listeners.get(key);
						pendingList.add(listener);
					}

					// Re-send cached entries that no registered filter claims
					ir = items.iterator();
					while (ir.hasNext()) {
						CacheStore.Entry entry = (CacheStore.Entry) ir.next();
						Iterator test = pendingList.iterator();
						boolean skip = false;

						while (test.hasNext()) {
							TagFilter filter = (TagFilter) test.next();

							if (filter.accept(entry.tag)) {
								skip = true;
								break;
							}
						}

						if (skip == false) {
							// Rebuilds the request from its stored bytes, clears any listener and
							// re-queues it; the drain below sends it in the same pass.
							Parcel parcel = Parcel.obtain();
							byte[] data = entry.data;

							parcel.unmarshall(data, 0, data.length);

							parcel.setDataPosition(0);
							BpcRequest request = (BpcRequest) BpcRequest.CREATOR.createFromParcel(parcel);

							request.listener = null;
							put("cache", request);

							StatsRegistry.getInstance().recordSecondary("800", "");
						}
					}
				}

				drainPending();

				// Each key can match several entries, and each one is re-queued separately.
				while (readyQueue.isEmpty() == false) {
					String key = (String) readyQueue.poll();
					List entries = store.findByExt(key);

					for (int i = 0; i < entries.size(); i++) {
						CacheStore.Entry entry = (CacheStore.Entry) entries.get(i);
						Parcel parcel = Parcel.obtain();
						byte[] data = entry.data;

						parcel.unmarshall(data, 0, data.length);

						parcel.setDataPosition(0);
						BpcRequest request = (BpcRequest) BpcRequest.CREATOR.createFromParcel(parcel);

						request.listener = null;
						put("cache", request);

						StatsRegistry.getInstance().recordSecondary("800", "");
					}
				}

				stats.reset();
			}
		}
	}

	/**
	 * The first call sets responseHandler as the listener of each controller registered so far,
	 * attaches them, creates the store and starts the thread. Every call maps method to listener.
	 */
	public final void init(Context context, String method, RequestListener listener) {
		if (counter.getAndIncrement() == 0) {
			Iterator ir1 = handlers.keySet().iterator();

			while (ir1.hasNext()) {
				int handlerId = ((Integer) ir1.next()).intValue();
				BpcController controller = (BpcController) handlers.get(handlerId);

				if (controller != null) {
					controller.setListener(responseHandler);
					controller.attach(context);
				}
			}

			store = new CacheStore(context);
			thread.start();
		}

		callbacks.put(method, listener);
	}

	/**
	 * Only queues the task; it writes nothing to the store. Returns the request's own ID.
	 */
	public final String put(String method, BpcRequest request) {
		StatsRegistry.getInstance().recordSecondary("500", "");
		StatsRegistry.getInstance().recordSecondary("500", "3");
		
		if (request.mode == 2) {
			StatsRegistry.getInstance().recordSecondary("500", "2");
		} else {
			StatsRegistry.getInstance().recordSecondary("500", "1");
		}

		String requestId = request.requestId;

		DelayedTask delayTask = new DelayedTask(method, request);
		pending.add(delayTask);

		stats.notifyWaiters();
		return requestId;
	}

	public final void addListener(String method, TagFilter filter) {
		listeners.put(method, filter);
	}
	
	/**
	 * Returns false and keeps the existing controller if the handler ID is already taken.
	 */
	public final boolean register(int handlerId, BpcController controller) {
		boolean ret = true;
		
		if (handlers.get(handlerId) != null) {
			ret = false;
		} else {
			handlers.put(handlerId, controller);
		}
		
		return ret;
	}
	
	/**
	 * Removes the entry now if it exists; otherwise RetryTask checks again after 1 s.
	 */
	final synchronized void evict(String tag) {
		if (store.findByTag(tag) != null) {
			store.remove(tag);
		} else {
			RetryTask retry = new RetryTask(tag);
			executor.schedule(retry, 1000, TimeUnit.MILLISECONDS);
		}
	}

	final class DelayedTask implements Runnable {
		/**
		 * Incremented per run and used, together with delayMillis, by CacheResponseHandler's
		 * backoff.
		 */
		int attempts = 0;
		long delayMillis = 10000;

		String callbackKey;
		BpcRequest request;

		public DelayedTask(String callbackKey, BpcRequest request) {
			this.callbackKey = callbackKey;
			this.request = request;
		}

		@Override
		public final void run() {
			this.attempts++;
			StatsRegistry.getInstance().recordSecondary("600", "");
			
			if (request.createTime + request.ttl < System.currentTimeMillis()) {
				ExecuteTask executeTask = new ExecuteTask(request);
				inFlight.put(request.requestId, this);

				executor.execute(executeTask);

				StatsRegistry.getInstance().recordSecondary("600", "4");
			} else {
				BpcController controller = (BpcController) handlers.get(request.handlerId);

				if (controller != null) {
					inFlight.put(request.requestId, this);
					request.startTime = System.currentTimeMillis();
					controller.handle(request);
					StatsRegistry.getInstance().recordSecondary("600", "3");
				}
			}
			
			StatsRegistry.getInstance().recordSecondary("700", "");
		}
	}

	private final class ExecuteTask implements Runnable {
		BpcRequest request;

		public ExecuteTask(BpcRequest request) {
			this.request = request;
		}

		@Override
		public final void run() {
			// Status 3 makes CacheResponseHandler finish the request and, in mode 2, evict it.
			request.status = 3;
			responseHandler.onRequest(request);
		}
	}

	private final class RetryTask implements Runnable {
		private String key;
		private int retries = 0;

		public RetryTask(String key) {
			this.key = key;
		}

		@Override
		public final void run() {
			if (store.findByTag(key) != null) {
				store.remove(key);
			} else {
				this.retries++;

				// The entry is looked up three times in all: once in evict, then after 1 s and 2
				// s; if it is still missing, "1200" is recorded.
				if (this.retries < 2) {
					executor.schedule(this, 1000, TimeUnit.MILLISECONDS);
				} else {
					StatsRegistry.getInstance().recordSecondary("1200", "");
				}
			}
		}
	}
}
