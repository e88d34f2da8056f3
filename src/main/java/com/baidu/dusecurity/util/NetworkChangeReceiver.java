/*
 * Forwards any broadcast it receives to WifiIntentActivity, packing the original Intent into a
 * "data" Bundle of type "check_wifi" so that activity can start the Wi-Fi check.
 */
package com.baidu.dusecurity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.dusecurity.module.wifi.view.WifiIntentActivity;
import com.baidu.sw.debug.DebugLog;

/**
 * 监听网络变化并把事件转发给Wifi检测
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        DebugLog.logMessage();
        // The application context is used for the launch.
        ctx = ctx.getApplicationContext();
        Intent intent2 = new Intent(ctx, WifiIntentActivity.class);
        // NEW_TASK is needed because the launch comes from a non-activity context.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("type", "check_wifi");
        bundle.putParcelable("data", intent);
        intent2.putExtra("data", bundle);
        ctx.startActivity(intent2);
    }
}
