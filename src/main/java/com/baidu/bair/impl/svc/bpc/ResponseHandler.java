/*
 * The scheduler's listener on its worker. It finds the PendingTask by request ID. For statuses 1
 * to 3 it removes the task from inFlight, marks it answered so the pending persistence is skipped,
 * and submits the primary counters to Relay. It then forwards the response to the listener of the
 * request that was originally scheduled.
 */
package com.baidu.bair.impl.svc.bpc;

import com.baidu.bair.impl.svc.bpc.stats.StatsRegistry;
import com.baidu.bair.impl.svc.dispatch.Relay;

final class ResponseHandler implements RequestListener {
	final RequestScheduler scheduler;

	ResponseHandler(RequestScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public final void onRequest(BpcRequest request) {
		if (request == null) {
			return;
		}
		RequestScheduler.PendingTask task = (RequestScheduler.PendingTask)
			scheduler.inFlight.get(request.requestId);

		if (task != null) {
			BpcRequest original = task.request;

			switch (request.status) {
			case 1:
			case 2:
			case 3:
				scheduler.inFlight.remove(request.requestId);

				// Under the task's lock, PendingTask.run has either already persisted or will see
				// state 2 and skip.
				synchronized (task.lock) {
					if (1 == task.state) {
						task.state = 2;
					}
				}

				task.request.endTime = System.currentTimeMillis();

				StatsRegistry.getInstance().recordPrimary("200", "3");
				StatsRegistry registry = StatsRegistry.getInstance();
				StatsRegistry.CounterMerger report = registry.new CounterMerger(5);
				report.data = registry.snapshotAndReset(registry.primaryCounters);
				Relay.InstanceHolder.getInstance().submit(report);
				break;
			}

			// The response itself carries no listener, because that field is not parceled.
			if (original.listener != null) {
				original.listener.onRequest(request);
			}
		}
	}
}
