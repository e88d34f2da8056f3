/*
 * The lifecycle hook RequestScheduler gives its remote worker. On start it rebuilds the send queue
 * so that every in-flight task and every queued task is sent again, oldest createTime first. Tasks
 * scheduled during the rebuild are appended after them. On stop it signals the scheduler's
 * throttle.
 */
package com.baidu.bair.impl.svc.bpc;

import com.baidu.bair.impl.svc.bpc.stats.StatsRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

final class FlushCallback implements Lifecycle {
	final RequestScheduler scheduler;

	FlushCallback(RequestScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public final void onStart() {
		// Stops the scheduler thread from draining the queue while it is being rebuilt.
		scheduler.paused = true;

		ConcurrentLinkedQueue oldQueue;

		// The swap is done under the scheduler lock so that schedule() adds new tasks to the fresh
		// queue, not to the one being emptied.
		synchronized (scheduler.lock) {
			oldQueue = scheduler.queue;
			scheduler.queue = new ConcurrentLinkedQueue();
		}

		ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
		List tasks = new ArrayList();

		// In-flight tasks stay in inFlight; they are only resent here.
		Iterator ir = scheduler.inFlight.keySet().iterator();

		while (ir.hasNext()) {
			Object key = ir.next();
			Object value = scheduler.inFlight.get(key);

			tasks.add(value);
		}

		while (oldQueue.isEmpty() == false) {
			Object item = oldQueue.poll();
			tasks.add(item);
		}

		// Example: createTimes 300, 100, 200 resend as 100, 200, 300.
		Collections.sort(tasks, new RequestScheduler.TimeComparator());
		ir = tasks.iterator();

		while (ir.hasNext()) {
			Object value = ir.next();
			queue.add(value);
		}

		// Tasks added during the rebuild keep their arrival order behind the sorted ones.
		synchronized (scheduler.lock) {
			while (scheduler.queue.isEmpty() == false) {
				queue.add(scheduler.queue.poll());
			}

			scheduler.queue = queue;
		}

		scheduler.paused = false;

		StatsRegistry.getInstance().recordPrimary("400", "");
	}

	@Override
	public final void onStop() {
		// The scheduler thread waits on this throttle for up to 2 s after a failed send.
		scheduler.throttle.notifyWaiters();
	}
}
