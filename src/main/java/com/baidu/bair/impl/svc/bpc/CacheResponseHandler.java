/*
 * Receives responses for requests that RequestCache dispatched to its controllers. It looks up the
 * matching DelayedTask in the cache's inFlight map by request ID and forwards the response to the
 * callback registered under the task's key. Statuses 1 to 3 end the dispatch: the task leaves
 * inFlight, latency is recorded and the secondary counters go to Relay as a report. For mode 2
 * requests, status 1 or 3 evicts the stored copy, and status 2 reschedules the same task with a
 * growing delay.
 */
package com.baidu.bair.impl.svc.bpc;

import com.baidu.bair.impl.svc.bpc.stats.StatsRegistry;
import com.baidu.bair.impl.svc.dispatch.Relay;

import java.util.concurrent.TimeUnit;

final class CacheResponseHandler implements RequestListener {
	final RequestCache cache;

	CacheResponseHandler(RequestCache cache) {
		this.cache = cache;
	}

	@Override
	public final void onRequest(BpcRequest request) {
		// A response with no in-flight entry is ignored entirely.
		RequestCache.DelayedTask task = (RequestCache.DelayedTask)
			cache.inFlight.get(request.requestId);

		if (task != null) {
			request.state = 2;
			RequestListener callback = (RequestListener) cache.callbacks.get(task.callbackKey);

			if (callback != null) {
				callback.onRequest(request);
			}

			// For any other status the entry stays in inFlight, so a later response can still
			// complete it.
			switch (request.status) {
			case 1:
			case 2:
			case 3:
				cache.inFlight.remove(request.requestId);

				// endTime goes on the task's own request, whose startTime was set when it was
				// dispatched.
				task.request.endTime = System.currentTimeMillis();

				StatsRegistry.getInstance().recordSecondary("1100", "");
				StatsRegistry.getInstance().recordSecondary("1100",
					StatsRegistry.getInstance().latencyBucket(task.request.startTime,
						task.request.endTime));
				StatsRegistry registry = StatsRegistry.getInstance();
				StatsRegistry.CounterMerger report = registry.new CounterMerger(6);
				report.data = registry.snapshotAndReset(registry.secondaryCounters);
				Relay.InstanceHolder.getInstance().submit(report);
				break;
			}

			// The mode is read from the task's request, not from the incoming response.
			if (task.request.mode == 2) {
				switch (request.status) {
				case 1:
				case 3:
					// Evicts by request ID, the tag under which a stored entry was written.
					cache.evict(request.requestId);
					break;

				case 2:
					boolean enabled;
					// Retries only while fewer than 100 attempts have run and the delay is still
					// under 3,600,000 ms.
					if (task.attempts < 100 && task.delayMillis < 60 * 60 * 1000) {
						enabled = true;
					} else {
						enabled = false;
					}

					if (enabled) {
						// Back off linearly with the attempt count, capped at one hour
						task.delayMillis = task.delayMillis + (10000 * task.attempts);

						if (task.delayMillis > 60 * 60 * 1000) {
							task.delayMillis = 60 * 60 * 1000;
						}

						// Reruns the same DelayedTask, which increments attempts and puts itself
						// back into inFlight.
						cache.executor.schedule(task, task.delayMillis,
							TimeUnit.MILLISECONDS);
					}

					break;
				}
			}
		}
	}
}
