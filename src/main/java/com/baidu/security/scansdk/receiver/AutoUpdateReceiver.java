/*
 * Handles two broadcasts: a library-update alarm and device boot. For the update action it acts
 * only on intents addressed to this app's own package. It checks that the configured number of
 * hours has passed since the last update run recorded in LocalConfigStore, then starts ACSService
 * with the update action and calls AlarmUtil.setUpgradeAlarm with the current frequency. On boot
 * it calls AlarmUtil.setUpgradeAlarm with true and 0.
 */
package com.baidu.security.scansdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.security.scansdk.common.AlarmUtil;
import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.pref.LocalConfigStore;
import com.baidu.security.scansdk.service.ACSService;

public class AutoUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if (action.equals("com.baidu.acs.UPDATE_LOCAL_LIBRARY")) {
                // An intent with no package set fails this equals check and is ignored.
                if (context.getPackageName().equals(intent.getPackage())) {
                    LocalConfigStore pref = new LocalConfigStore(context);
                    // Example: with frequency 3 and a last run 2 hours ago, the gap of 7,200,000
                    // ms is below 10,800,000, so it returns without starting the service; this
                    // receiver never updates the stored time, ACSService does.
                    if (System.currentTimeMillis() - pref.getLastAlarmUpdateTime() < 3600000L * pref.getUpdateFrequency()) {
                        if (CommonConst.DEBUG) {
                            // Debug message is built but not logged
                            new StringBuilder("AutoUpdateReceiver alarm trigger exception, time not ready yet , frequency : ")
                                    .append(pref.getUpdateFrequency()).append(" ; current time gap : ")
                                    .append(System.currentTimeMillis() - pref.getLastAlarmUpdateTime());
                            return;
                        }
                        return;
                    }
                    if (CommonConst.DEBUG) {
                        new StringBuilder("Alarm time fun , start service now ; frequency : ").append(pref.getUpdateFrequency())
                                .append(" ; current time gap : ").append(System.currentTimeMillis() - pref.getLastAlarmUpdateTime());
                    }
                    Intent serviceIntent = new Intent(context, ACSService.class);
                    serviceIntent.setAction("update_local_scan_library");
                    context.startService(serviceIntent);
                    AlarmUtil.setUpgradeAlarm(context, false, new LocalConfigStore(context).getUpdateFrequency());
                }
            } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                AlarmUtil.setUpgradeAlarm(context, true, 0);
            }
        }
    }
}
