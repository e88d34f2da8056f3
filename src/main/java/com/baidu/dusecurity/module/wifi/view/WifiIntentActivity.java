/*
 * Acts as a short-lived entry point: it reads a "data" Bundle from its launching Intent,
 * dispatches on its "type" string, and finishes at once without showing its own screen. A "dialog"
 * request sets the Wi-Fi type and shows the dialog manager's dialog. A "check_wifi" request, as
 * sent by NetworkChangeReceiver, hands the forwarded broadcast Intent to a background check task.
 */
package com.baidu.dusecurity.module.wifi.view;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.dusecurity.base.BaseActivity;
import com.baidu.dusecurity.module.wifi.controller.WifiCheckManager;
import com.baidu.dusecurity.module.wifi.controller.WifiCheckManager$1;
import com.baidu.dusecurity.module.wifi.controller.WifiDialogManager;
import com.baidu.dusecurity.module.wifi.controller.WifidogApps;
import com.baidu.dusecurity.util.PrefUtil;
import com.baidu.dusecurity.util.task.BackgroundTask;
import com.baidu.dusecurity.util.task.TaskExecutor;
import com.baidu.sw.debug.DebugLog;

/**
 * 处理网络变化检测和对话框请求
 */
public class WifiIntentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no bundle, nothing is dispatched and the activity just finishes.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            String type = bundle.getString("type");
            // A bundle without "type" gives null here and throws; unknown types fall through to
            // finish.
            if (type.equals("dialog")) {
                WifidogApps.setWifiType(bundle.getInt("wifitype"));
                WifiDialogManager.getInstance(getApplicationContext()).show();
            } else if (type.equals("check_wifi")) {
                // The nested Parcelable under the same key is the network broadcast Intent that
                // NetworkChangeReceiver packed.
                Intent intent = bundle.getParcelable("data");
                WifiCheckManager checkManager = WifiCheckManager.getInstance(getApplicationContext());
                // Stores the manager's current checking flag in preferences before the task is
                // queued.
                PrefUtil.setChecking(checkManager.mChecking);
                DebugLog.logEvent();
                TaskExecutor executor = TaskExecutor.Holder.INSTANCE;
                WifiCheckManager$1 checkTask = new WifiCheckManager$1(checkManager, intent);
                // The task goes to the shared executor's thread pool, so the check runs off the
                // main thread, after this activity has finished. submitTime records when it was
                // queued.
                BackgroundTask backgroundTask = new BackgroundTask(checkTask, false);
                backgroundTask.submitTime = System.currentTimeMillis();
                executor.threadPool.execute(backgroundTask);
            }
        }
        // finish runs on every path, so the activity never stays on screen.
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
