/*
 * Process-wide relay for report tasks. It buffers tasks until a Sink is set, then delivers them to
 * that sink. Both methods are synchronized on the relay, so a submit never overlaps a sink change.
 */
package com.baidu.bair.impl.svc.dispatch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class Relay {
	private Relay() { }

	public interface Sink {
		public void accept(Task submit);
	}

	public static abstract class Task {
		public int type;
		public int end;
		public HashMap data = new HashMap();

		public Task(int type, int end) {
			this.type = type;
			this.end = end;
		}

		public abstract boolean merge(Task current);
	}

	public static final class InstanceHolder {
		private static final Relay instance = new Relay();
		public static Relay getInstance() {
			return instance;
		}
	}

	private Sink relay = null;
	/**
	 * Tasks submitted while no sink is set, kept in submission order.
	 */
	private List pending = new LinkedList();

	/**
	 * Setting null makes later submits buffer again.
	 */
	public final synchronized void setSink(Sink sink) {
		relay = sink;
	}

	/**
	 * Pending tasks are passed to the sink on the first submit after a sink is set, then
	 * dropped from the list.
	 */
	public final synchronized void submit(Task task) {
		if (relay != null) {
			Iterator i = pending.iterator();

			while (i.hasNext()) {
				Task current = (Task) i.next();
				relay.accept(current);
			}
			pending.clear();

			relay.accept(task);
		} else {
			pending.add(task);
		}
	}
}
