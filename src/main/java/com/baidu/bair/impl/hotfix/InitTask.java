/*
 * Runs once on the reporter's executor to wire up ServiceCore. It builds the reporting pieces,
 * schedules the periodic drain of stored tasks, sends a startup report, opens the per-process
 * shared store and starts the worker. Unless the framework mode is 3, it also registers
 * cloud-control commands and starts the hotfix updater. The listeners are attached last.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.base.misc.utils.ProcessUtils;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.impl.hotfix2.HotfixManager;
import com.baidu.bair.impl.svc.dispatch.Relay;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;
import com.baidu.bair.impl.svc.framework.cloudcontrol.EventRelay;
import com.baidu.bair.impl.svc.moduleupdate.ModuleUpdateDispatcher;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.core.HttpConfig;
import com.baidu.bair.impl.svc.userknrl.stat.StatReporter;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

final class InitTask implements Runnable {
	final ServiceCore owner;

	InitTask(ServiceCore owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.worker = this.owner.new WorkerThread();
		this.owner.cloudSender = new StatReporter(new ReportRequestListener(this.owner));
		this.owner.cloudListener = new SoftInfoListener(this.owner);
		this.owner.reporting = new AtomicBoolean(false);
		this.owner.reportTask = new PeriodicReporter(this.owner);
		this.owner.queue = new ConcurrentLinkedQueue();
		this.owner.sender = new QueueListener(this.owner);
		this.owner.dispatcher = new ReportConfig();
		// Set before any report runs, since Reporter attaches the filter only when it first
		// creates its IReporter.
		this.owner.reporter.filter = new ReportFilter(this.owner.dispatcher);
		// The first drain runs 500 ms from now, and each later run follows reportPeriod after the
		// previous one ends.
		this.owner.reportFuture = this.owner.reporter.executor.
			scheduleWithFixedDelay(this.owner.reportTask, 500L,
					this.owner.dispatcher.reportPeriod,
					TimeUnit.MILLISECONDS);
		// A one-shot event 1 report after 500 ms, carrying only the base fields.
		Reporter.ReportOptions options = new Reporter.ReportOptions();
		options.supplier = new EmptyInfoSupplier(this.owner);
		options.delay = 500L;
		options.event = 1;
		this.owner.reporter.schedule(options);

		// From here on, Relay tasks land in the queue and wait there until the worker saves them.
		Relay.InstanceHolder.getInstance().setSink(this.owner.sender);
		// The path is the base path plus the current process name, so each process writes its own
		// file.
		this.owner.memoryStore = new SharedMemoryStore(
				SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getBasePath() + "/"
				+ ProcessUtils.getCurProcessName(SvcFramework.getInstance().getApplicationContext()));

		// Started only after memoryStore is assigned, because the worker saves every drained task
		// there.
		this.owner.worker.start();
		if (SvcFrameworkImpl.SvcFrameworkHolder.getInstance().mode != 3) {
			this.owner.hotfixManager = new CloudControlManager();
			// Each key is put before its entry is registered, since register rejects an id that
			// has no key.
			this.owner.hotfixManager.putKey(4, "bairapp_httpnetwork_fileversion");
			CloudControlManager.CloudControlEntry localCloudControlEntry
				= new CloudControlManager.CloudControlEntry(4, HttpConfig.getInstance());

			this.owner.hotfixManager.register(localCloudControlEntry);
			this.owner.hotfixManager.putKey(11, "bairapp_datareport_fileversion");
			CloudControlManager.CloudControlEntry dataEntry
				= new CloudControlManager.CloudControlEntry(11, this.owner.dispatcher);

			this.owner.hotfixManager.register(dataEntry);
			this.owner.hotfixManager.check();
			// Created here with the application context; UpdateCallback later fetches it with a
			// null context.
			HotfixManager.getInstance(SvcFramework.getInstance().getApplicationContext());
			HotfixUpdater hotfixUpdater = HotfixUpdater.getInstance();
			Log.d("hotfix channel init");
			hotfixUpdater.updater.start();
		}

		EventRelay.EventRelayHolder.getInstance().setListener(this.owner.cloudListener);
		ModuleUpdateDispatcher.getInstance().setListener(this.owner.cloudListener);
		ReinstallReporter.reportReinstall(SvcFramework.getInstance().getApplicationContext());
	}
}
