/*
 * A process-wide singleton holding reporting and hotfix state. It counts calls to start(), and
 * only the first call schedules an InitTask on the reporter's executor. A worker thread waits on
 * lock and, each time it is woken, moves every queued task into memoryStore until it is
 * interrupted.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.impl.svc.dispatch.Relay;
import com.baidu.bair.impl.svc.userknrl.stat.StatListener;
import com.baidu.bair.impl.svc.userknrl.stat.StatReporter;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceCore {
	StatReporter cloudSender;
	StatListener cloudListener;
	public Reporter reporter;
	AtomicBoolean reporting;
	Runnable reportTask;
	ConcurrentLinkedQueue queue;
	Relay.Sink sender;
	WorkerThread worker;
	ScheduledFuture reportFuture;
	ReportConfig dispatcher;
	private String softId = "308";
	private String supplyId = "1";
	CloudControlManager hotfixManager;
	private int startCount = 0;
	SharedMemoryStore memoryStore;
	Object lock = new Object();
	public TaskExecutor executor = new TaskExecutor(this);

	public AppSoftInfo appInfo;

	private ServiceCore() {
		this.appInfo = new AppSoftInfo(this.softId, "1.0.0.2151",
				"zh-cn", this.supplyId);

		this.reporter = new Reporter();

	}

	/**
	 * Returns the count after this call, so the first call returns 1 and later calls return 2, 3
	 * and so on.
	 */
	public final synchronized int start() {
		if (this.startCount == 0) {
			// A zero delay runs the task as soon as possible on the reporter's executor rather
			// than on the caller's thread.
			this.reporter.executor.schedule(new InitTask(this), 0L, TimeUnit.MILLISECONDS);
			this.startCount += 1;
		} else {
			this.startCount += 1;
		}

		return this.startCount;
	}

	final class WorkerThread extends Thread {
		@Override
		public final void run() {
			while (!isInterrupted()) {
				synchronized (ServiceCore.this.lock) {
					try {
						ServiceCore.this.lock.wait();
					} catch (InterruptedException e) {
						// The catch clears the flag; setting it again ends the loop once the queue is saved.
						interrupt();
					}
				}

				// Draining happens after the lock is released, so queue and memoryStore must
				// already be set before the thread is notified.
				while (!ServiceCore.this.queue.isEmpty()) {
					Relay.Task task = (Relay.Task) ServiceCore.this.queue.poll();
					ServiceCore.this.memoryStore.save(task);
				}
			}
		}
	}

	public final static class InstanceHolder {
		/**
		 * Built when InstanceHolder is first loaded; the JVM's class initialization makes this
		 * creation happen exactly once.
		 */
		private static final ServiceCore instance = new ServiceCore();

		public static ServiceCore get() {
			return instance;
		}
	}
}
