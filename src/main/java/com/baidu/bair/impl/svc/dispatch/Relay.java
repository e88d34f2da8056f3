package com.baidu.bair.impl.svc.dispatch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide relay for tasks; tasks submitted before a sink is set are held until one is.
 */
public final class Relay {
	private Relay() { }

	public interface Sink {
		public void accept(Task submit);
	}

	public static abstract class Task {
		public int start;
		public int end;
		public HashMap extras = new HashMap();

		public Task(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public abstract boolean submit(Task current);
	}

	public static final class InstanceHolder {
		private static final Relay instance = new Relay();
		public static Relay getInstance() {
			return instance;
		}
	}

	private Sink relay = null;
	private List pending = new LinkedList();

	public final synchronized void setSink(Sink sink) {
		relay = sink;
	}

	/**
	 * Pending tasks are passed to the sink on every submit and never removed from the list, so
	 * each one is delivered again on each later submit.
	 */
	public final synchronized void submit(Task task) {
		if (relay != null) {
			Iterator i = pending.iterator();

			while (i.hasNext()) {
				Task current = (Task) i.next();
				relay.accept(current);
			}

			relay.accept(task);
		} else {
			// With no sink, tasks accumulate here without limit.
			pending.add(task);
		}
	}
}
