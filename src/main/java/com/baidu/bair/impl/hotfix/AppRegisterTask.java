/*
 * Runnable that builds report options for the given app, with an AppInfoSupplier as its info
 * source and event 2, and hands them to the core's reporter to schedule.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.AppSoftInfo;

/**
 * Registers a further app with the core engine: one report (event 2) carrying its identity.
 */
public final class AppRegisterTask implements Runnable {
    private final ServiceCore core;
    private final AppSoftInfo info;

    public AppRegisterTask(ServiceCore core, AppSoftInfo info) {
        this.core = core;
        this.info = info;
    }

    @Override
    public void run() {
        Reporter.ReportOptions options = new Reporter.ReportOptions();
        options.supplier = new AppInfoSupplier(core, info);
        options.event = 2;
        core.reporter.schedule(options);
    }
}
