/*
 * Counts quality events in a process-wide singleton and pushes them in batches. increment bumps
 * one counter under the lock. report takes a snapshot that zeroes every counter in the same locked
 * pass and submits it as a ReportTask to the Relay dispatcher. Only the seventeen keys registered
 * in the constructor are counted; increments for any other key are dropped.
 */
package com.baidu.bair.impl.svc.versionupdate;

import com.baidu.bair.impl.svc.dispatch.Relay.InstanceHolder;
import com.baidu.bair.impl.svc.dispatch.Relay.Task;

import java.util.HashMap;
import java.util.Set;

public final class QualityStats {

	private HashMap counters;
	private Object lock = new Object();

	private final class Counter {
		public long value = 0;
	}

	private static final class Holder {
		static final QualityStats instance = new QualityStats();
	}

	private final class ReportTask extends Task {

		public ReportTask() {
			super(9, 2);
		}

		/**
		 * Folds another type-9 task's counts into this one key by key; for example, "5" and "3"
		 * give "8". Keys missing from this task are not added, and the method returns false only
		 * for null or a different type.
		 */
		@Override
		public boolean merge(Task task) {

			if (task == null)
				return false;

			if (task.type != 9)
				return false;

			for (Integer key : (Set<Integer>) task.data.keySet()) {
				String v = (String) data.get(key);
				if (v != null) {
					long r = Long.valueOf(v) + Long.valueOf((String) task.data.get(key));
					data.put(key, String.valueOf(r));
				}
			}
			return true;
		}
	}

	private QualityStats() {
		counters = new HashMap();
		counters.put("1000", new Counter());
		counters.put("1200", new Counter());
		counters.put("1300", new Counter());
		counters.put("1100", new Counter());
		counters.put("2000", new Counter());
		counters.put("2200", new Counter());
		counters.put("2300", new Counter());
		counters.put("2100", new Counter());
		counters.put("3001", new Counter());
		counters.put("3101", new Counter());
		counters.put("3201", new Counter());
		counters.put("3002", new Counter());
		counters.put("3102", new Counter());
		counters.put("3202", new Counter());
		counters.put("3000", new Counter());
		counters.put("3100", new Counter());
		counters.put("3200", new Counter());
	}

	/**
	 * Reading and zeroing under one lock means no increment can fall between them. Keys become
	 * Integers ("3101" becomes 3101) and values become decimal strings that merge can parse back.
	 */
	private HashMap snapshotAndReset() {
		synchronized (lock) {
			HashMap s = new HashMap();
			for (Object key : counters.keySet()) {
				Counter c = (Counter) counters.get(key);
				s.put(Integer.valueOf((String) key),
						String.valueOf(c.value));
				c.value = 0;
			}
			return s;
		}
	}

	public static void report() {
		VersionUpdateLog.logDebug("push quality data");
		QualityStats instance = Holder.instance;
		Task reportTask = instance.new ReportTask();
		reportTask.data = instance.snapshotAndReset();
		InstanceHolder.getInstance().submit(reportTask);
	}

	public static void increment(String key) {
		QualityStats quatyPoint = Holder.instance;
		synchronized (quatyPoint.lock) {
			Counter counter = (Counter) quatyPoint.counters.get(key);
			if (counter != null) {
				counter.value++;
			}
		}
	}

}
