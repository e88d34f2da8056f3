/*
 * On every call, copies the current cuid and result listener from AppDataCenter into
 * HistoryMonitor, and starts the monitor's observers only on the first call.
 */
package com.baidu.xsecurity.core.protection;

import android.content.Context;

import com.baidu.xsecurity.core.data.AppDataCenter;
import com.baidu.xsecurity.core.urlcheck.HistoryMonitor;
import com.baidu.xsecurity.core.urlcheck.MonitorInitializer;

/**
 * Joins the browser-history monitor to the application's values: the cuid sent with each query and
 * the listener (module.urlrisk.AppModule) that gets the verdicts. The observers start once.
 */
public final class UrlProtection {
    private static boolean started = false;

    public static synchronized void enable(Context context) {
        AppDataCenter dataCenter = AppDataCenter.getInstance(context);
        HistoryMonitor monitor = HistoryMonitor.getInstance(context.getApplicationContext());
        monitor.cid = dataCenter.cuid;
        monitor.listener = dataCenter.appModule;
        // Together with the synchronized method, this flag makes a second enable refresh the
        // monitor's values without starting the observers again.
        if (!started) {
            started = true;
            MonitorInitializer.start(context.getApplicationContext());
        }
    }
}
