/*
 * Runs one blocking WifiSecurityChecker.check for the stored ssid, then passes pickChannel's value
 * and the same ssid to the callback.
 */
package com.baidu.xsecurity.core.wifisecurity;

import com.baidu.dusecurity.module.wifi.model.WifiScanResult;
import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * Runs one check of the current Wi-Fi network and hands the result code to the callback.
 */
public class WifiCheckTask implements Runnable {
    private final WifiSecurityChecker checker;
    private final WifiSecurityChecker.WifiCheckCallback callback;
    private final String ssid;

    public WifiCheckTask(WifiSecurityChecker checker, WifiSecurityChecker.WifiCheckCallback callback, String ssid) {
        this.checker = checker;
        this.callback = callback;
        this.ssid = ssid;
    }

    @Override
    public void run() {
        DebugLog.debug();
        // check waits on HTTP and UDP calls with 3-second timeouts, so the task belongs on a
        // worker thread; the callback also runs on that thread.
        WifiScanResult result = checker.check(ssid);
        callback.onResult(result.pickChannel(), ssid);
    }
}
