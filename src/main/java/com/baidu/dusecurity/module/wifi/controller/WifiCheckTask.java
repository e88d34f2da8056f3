/*
 * Binds the check to the shared checker for the holder's context. The callback receives the time
 * at which the task was built.
 */
package com.baidu.dusecurity.module.wifi.controller;

import com.baidu.xsecurity.core.wifisecurity.WifiSecurityChecker;

/**
 * The check task as WifiIntentActivity builds it: the result goes to WifiCheckResultCallback.
 */
public class WifiCheckTask extends com.baidu.xsecurity.core.wifisecurity.WifiCheckTask {
    public WifiCheckTask(AppContextHolder state, String ssid) {
        // The timestamp is taken when the task is created, not when the check runs.
        super(WifiSecurityChecker.getInstance(state.context), new WifiCheckResultCallback(state, System.currentTimeMillis()), ssid);
    }
}
