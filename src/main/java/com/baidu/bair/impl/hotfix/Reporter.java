/*
 * Runs reports on a two-thread scheduled executor. Callers fill ReportOptions, schedule wraps them
 * in a ReportTask, and each run builds ReportData from the framework's soft info plus the
 * supplier's map and records it. The IReporter is created lazily on the first run, and the filter
 * is attached only at that point.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.svc.report.IReportFilter;
import com.baidu.bair.ext.svc.report.IReporter;
import com.baidu.bair.ext.svc.report.ReportData;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Reporter {
	/**
	 * A value of -1 for delay, period or event means unset.
	 */
	public static final class ReportOptions {
		public long delay = -1L;
		public long period = -1L;
		public int event = -1;
		public int flags = 4094;
		public TimeUnit unit = TimeUnit.MILLISECONDS;
		public ReportInfoSupplier supplier;

	}

	IReporter reporter;
	IReportFilter filter;
	/**
	 * The same executor also runs InitTask and the periodic drain that InitTask schedules.
	 */
	ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

	private final class ReportTask implements Runnable
	{
		public long delay;
		public long period;
		public int event;
		TimeUnit unit;
		public int flags;
		public ReportInfoSupplier supplier;

		public ReportTask(ReportOptions options)
		{
			this.delay = options.delay;
			this.period = options.period;
			this.unit = options.unit;
			this.supplier = options.supplier;
			this.event = options.event;
			this.flags = options.flags;
		}

		@Override
		public final void run() {
			// A task without a supplier records nothing.
			if (this.supplier != null) {
				if (Reporter.this.reporter == null) {
					Reporter.this.reporter
						= SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getReportSvc()
						.getReporter(ServiceCore.InstanceHolder.get().appInfo);
					if (Reporter.this.filter != null) {
						Reporter.this.reporter.setReportFilter(Reporter.this.filter);
					}
				}
				// Fields 1 to 4 always come from the framework's softInfo, and the supplier's
				// entries are added after them.
				ReportData localReportData = new ReportData(this.event);
				localReportData.add(1, SvcFrameworkImpl.SvcFrameworkHolder.getInstance()
						.softInfo.getSoftid());
				localReportData.add(2, SvcFrameworkImpl.SvcFrameworkHolder.getInstance()
						.softInfo.getSoftversion());
				localReportData.add(3, SvcFrameworkImpl.SvcFrameworkHolder.getInstance()
						.softInfo.getSupplyid());
				localReportData.add(4, SvcFrameworkImpl.SvcFrameworkHolder.getInstance()
						.softInfo.getAppLang());

				HashMap infoMap = new HashMap();
				if (supplier != null) {
					infoMap = supplier.getInfo();
				}

				// A null map leaves only the base fields. Map values are cast to String.
				if (infoMap != null) {
					Iterator iterator = infoMap.keySet().iterator();
					while (iterator.hasNext()) {
						Integer key = (Integer)iterator.next();
						String value = (String) infoMap.get(key);
						localReportData.add(key.intValue(), value);
					}
				}

				Reporter.this.reporter.record(localReportData, flags);
			}
		}
	}

	public interface ReportInfoSupplier {
		public HashMap<Integer, String> getInfo();
	}

	/**
	 * The schedule depends on which values are set. Delay alone runs once after the delay; delay
	 * and period repeat with that gap; period alone repeats starting at once; neither runs at
	 * once. Example: delay 500 with period -1 runs once after 500 ms. Always returns true.
	 */
	public final boolean schedule(ReportOptions options)
	{
		ReportTask task = new ReportTask(options);
		if (task.delay != -1L) {
			if (task.period == -1L) {
				this.executor.schedule(task, task.delay, task.unit);
			} else {
				this.executor.scheduleWithFixedDelay(task, task.delay,
						task.period, task.unit);
			}
		} else if (task.period != -1L) {
			this.executor.scheduleWithFixedDelay(task, 0L, task.period, task.unit);
		} else {
			this.executor.execute(task);
		}

		return true;
	}
}
