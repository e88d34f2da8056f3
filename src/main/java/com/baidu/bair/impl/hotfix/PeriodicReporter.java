/*
 * Periodically drains the shared store and schedules one report for each stored task.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.impl.svc.dispatch.Relay;

import java.util.HashMap;

final class PeriodicReporter implements Runnable {
	final ServiceCore owner;

	PeriodicReporter(ServiceCore owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The reporting flag skips a run while a previous run is still active.
		if (this.owner.reporting.get() != true) {
			this.owner.reporting.set(true);
			// loadAll also empties the store, so each stored task is reported once.
			HashMap loadAllMap = this.owner.memoryStore.loadAll();
			for (Object key : loadAllMap.keySet()) {
				Relay.Task task = (Relay.Task) loadAllMap.get(key);
				HashMap infoMap = task.data;

				Reporter.ReportOptions options;
				int eventType;
				Integer iFlags;
				options = new Reporter.ReportOptions();
				options.supplier = new MapInfoSupplierTwo(this, infoMap);
				options.event = task.type;
				ReportConfig config = this.owner.dispatcher;
				eventType = task.type;
				// Flags come from the per-type switch for the task's type. A type with no switch
				// entry falls back to defaultNetType.
				iFlags = (Integer) config.netTypeSwitches.get(eventType);
				if (null != iFlags) {
					options.flags = iFlags.intValue();
				} else {
					options.flags = config.defaultNetType;
				}

				this.owner.reporter.schedule(options);
			}
			this.owner.reporting.set(false);
		}
	}
}
