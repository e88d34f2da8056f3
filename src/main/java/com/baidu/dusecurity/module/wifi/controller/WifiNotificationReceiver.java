/*
 * Handles the CLOSE_WIFI_CHECK broadcast by dismissing the wifi dialog and notification through
 * the controller singleton; other actions are ignored.
 */
package com.baidu.dusecurity.module.wifi.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.xsecurity.common.util.log.DebugLog;

public class WifiNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("action:").append(intent.getAction());
        DebugLog.debug();
        if (intent.getAction().equals("com.baidu.dusecurity.wifi.CLOSE_WIFI_CHECK")) {
            WifiController.getInstance(context).dismissAlert();
        }
    }
}
