/*
 * Process-wide singleton holding the application context, plus the SSID and start time of the last
 * wifi check, which WifiIntentActivity reads and writes to throttle checks.
 */
package com.baidu.dusecurity.module.wifi.controller;

import android.content.Context;

public final class AppContextHolder {
    private static volatile AppContextHolder instance;
    public Context context;
    public String ssid;
    /**
     * Stays 0 and ssid stays null until the first check starts.
     */
    public long lastCheckTime;
    private AppContextHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field; the context is used only by the first call.
     */
    public static AppContextHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder(context);
                }
            }
        }
        return instance;
    }
}
