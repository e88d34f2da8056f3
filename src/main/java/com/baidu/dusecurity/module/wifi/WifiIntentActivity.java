/*
 * A short-lived activity that reads a "data" bundle from its launching intent, acts on the
 * bundle's "type" string, and calls finish() at the end of onCreate. The "dialog", "change_wifi"
 * and "close_dialog" types go through the WifiController singleton to open wifi settings or hide
 * the alert. "check_wifi" uses the AppContextHolder singleton to remember the last SSID and start
 * time, so repeat checks of the same network are throttled. A check that is not throttled runs as
 * a WifiCheckTask on ThreadPoolManager's background executor.
 */
package com.baidu.dusecurity.module.wifi;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.dusecurity.base.MainActivity;
import com.baidu.dusecurity.module.wifi.controller.AppContextHolder;
import com.baidu.dusecurity.module.wifi.controller.WifiCheckTask;
import com.baidu.dusecurity.module.wifi.controller.WifiController;
import com.baidu.dusecurity.module.wifi.controller.WifiReporter;
import com.baidu.xsecurity.common.util.app.ProcessUtils2;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.network.NetworkUtils;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;
import com.baidu.xsecurity.common.util.thread.PriorityTask;
import com.baidu.xsecurity.common.util.thread.ThreadPoolManager;
import com.baidu.xsecurity.core.wifisecurity.WifiSecurityUtil;

public class WifiIntentActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle skips every branch and only finishes the activity.
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            String type = data.getString("type");
            if (type.equals("dialog")) {
                // Reports the "wifitype" value as a DNS event, then resetWifi opens wifi settings
                // and hides the dialog and notification.
                WifiReporter.reportDnsType(data.getInt("wifitype"));
                WifiController.getInstance(getApplicationContext()).resetWifi();
            } else if (type.equals("check_wifi")) {
                String ssid = data.getString("data");
                AppContextHolder checkState = AppContextHolder.getInstance(getApplicationContext());
                // A check happens only when getNetworkType returns 1; any other value dismisses
                // the current alert and notification.
                if (NetworkUtils.getNetworkType(checkState.context) == 1) {
                    // The AutoWifiCheck preference counts as enabled when it has never been
                    // stored.
                    boolean isAutoCheckEnabled = PrefsManager.getInstance().getBoolean(checkState.context.getApplicationContext(), "settings", "AutoWifiCheck", true);
                    if (!isAutoCheckEnabled) {
                        WifiController.getInstance(checkState.context).dismissAlert();
                    } else {
                        // the same network was checked less than three minutes ago
                        if (!TextUtils.isEmpty(ssid) && ssid.equals(checkState.ssid) && System.currentTimeMillis() - checkState.lastCheckTime < 180000L) {
                            WifiReporter.reportAutoCheck();
                        } else {
                            // SSID and time are stored before the task is queued, so another
                            // broadcast that arrives while this check runs is throttled. For
                            // example, a check at t=0 followed by the same SSID at 120000 ms is
                            // skipped and only reported; at 200000 ms it runs again.
                            checkState.ssid = ssid;
                            checkState.lastCheckTime = System.currentTimeMillis();
                            ProcessUtils2.getCurrentProcessName(checkState.context);
                            DebugLog.error();
                            ThreadPoolManager threadPool = ThreadPoolManager.InstanceHolder.INSTANCE;
                            WifiCheckTask checkTask = new WifiCheckTask(checkState, ssid);
                            PriorityTask task = new PriorityTask(checkTask, false);
                            task.enqueuedAt = System.currentTimeMillis();
                            threadPool.backgroundExecutor.execute(task);
                        }
                    }
                } else {
                    WifiController.getInstance(checkState.context).dismissAlert();
                }
            } else if (type.equals("change_wifi")) {
                // "change_wifi" is the action of the result notification's PendingIntent.
                WifiSecurityUtil.openWifiSettings(getApplicationContext());
                WifiController.getInstance(getApplicationContext()).hideAlert();
            } else if (type.equals("close_dialog")) {
                WifiController.getInstance(getApplicationContext()).hideAlert();
            }
        }
        // Runs for every type, unknown ones included, so the activity never stays open.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
