package com.baidu.dusecurity.module.wifi.controller;

import android.content.Context;

/**
 * Singleton that keeps only the application context, so holding it does not keep an activity
 * alive.
 */
public final class AppContextHolder {
    private static volatile AppContextHolder instance;
    public Context appContext;
    private AppContextHolder(Context context) {
        appContext = context.getApplicationContext();
    }

    public static AppContextHolder getInstance(Context context) {
        if (instance == null) {
            // Locks on WifiCheckState.class, not this class, so it shares a lock with whatever
            // else synchronizes on it.
            synchronized (WifiCheckState.class) {
                if (instance == null) {
                    instance = new AppContextHolder(context);
                }
            }
        }
        return instance;
    }
}
