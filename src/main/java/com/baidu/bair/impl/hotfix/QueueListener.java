/*
 * Relay sink that queues each task and then wakes the worker thread, which saves the queued tasks
 * to the shared store.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.impl.svc.dispatch.Relay;

final class QueueListener implements Relay.Sink {
	final ServiceCore owner;

	QueueListener(ServiceCore owner) {
		this.owner = owner;
	}

	@Override
	public final void accept(Relay.Task task) {
		this.owner.queue.add(task);
		synchronized (this.owner.lock) {
			this.owner.lock.notify();
		}
	}
}
