/*
 * Holds two public, unsynchronised values in one lazily created instance. Readers such as
 * UrlProtection copy these values, so they must be set before those readers run.
 */
package com.baidu.xsecurity.core.data;

import android.content.Context;

import com.baidu.xsecurity.core.urlcheck.HistoryMonitor;

/**
 * Values the application sets once at start for the core modules: the device's cuid and the
 * listener that receives URL verdicts.
 */
public final class AppDataCenter {
    private static volatile AppDataCenter instance;
    public String cuid;
    public HistoryMonitor.ResultListener appModule;

    private AppDataCenter() {
    }

    /**
     * Double-checked locking over the volatile field creates the instance once; the context
     * argument is not stored.
     */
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
