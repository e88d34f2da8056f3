package com.baidu.xsecurity.core.data;

import android.content.Context;

import com.baidu.dusecurity.module.urlrisk.AppModule;

/**
 * Process-wide data the application fills in at start: the device cuid and the app module that
 * receives URL check results.
 */
public final class AppDataCenter {
    private static volatile AppDataCenter instance;

    public volatile String cuid;

    public volatile AppModule appModule;
import com.baidu.xsecurity.core.urlcheck.HistoryMonitor;
 * Values the application sets once at start for the core modules: the device's cuid and the
 * listener that receives URL verdicts.
    public String cuid;
    public HistoryMonitor.ResultListener appModule;

    private AppDataCenter() {
    }

    public static AppDataCenter getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDataCenter.class) {
                if (instance == null) {
                    instance = new AppDataCenter();
                }
            }
        }
        return instance;
    }
}
