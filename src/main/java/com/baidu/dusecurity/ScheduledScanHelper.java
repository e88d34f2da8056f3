/*
 * Does the work for each alarm. It sends a usage report at most once per half hour and shows a
 * scan reminder when both the last scan and the last reminder are at least seven days old. When
 * auto update is on, it also starts the auto-update service.
 */
package com.baidu.dusecurity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.dusecurity.module.antivirus.model.update.AutoUpdateService;
import com.baidu.dusecurity.module.trojan.config.TrojanConfig;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.notification.BackgroundNotificationManager;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;

public final class ScheduledScanHelper {

    /**
     * This value lives only in memory. It starts at 0 in each new process, so the first run after
     * a restart always reports.
     */
    private static long lastReportTime = 0;

    public static void runScheduledTasks(Context context) {
        long currentTime = System.currentTimeMillis();
        DebugLog.debug();
        // INTERVAL_HALF_HOUR is 1800000 ms, so with the roughly 10-minute alarm about every third
        // run sends a report.
        if (currentTime - lastReportTime >= AlarmManager.INTERVAL_HALF_HOUR) {
            lastReportTime = currentTime;

            DebugLog.debug();
            DataReporter.instance().send(1000, 10001000, 1);
        }

        DebugLog.debug();
        long lastScanTime = TrojanConfig.getLastScanTime(context);

        // A stored 0 means no scan has been recorded, so the time is counted from the first start
        // instead.
        if (lastScanTime == 0) {
            lastScanTime = AppSettings.getFirstStartTime(context);
        }

        long lastNotificationTime = AppSettings.getScheduledScanNotificationTime(context);

        // Both ages must reach 7 * 86400000 = 604800000 ms. For example, a scan 8 days ago with a
        // reminder 3 days ago sends nothing, so reminders come at most weekly even if no scan is
        // ever run.
        if (currentTime - lastScanTime >= AlarmManager.INTERVAL_DAY * 7 && currentTime - lastNotificationTime >= AlarmManager.INTERVAL_DAY * 7) {
            DebugLog.debug();
            // send SCHEDULED_SCAN broadcast.
            BackgroundNotificationManager.sendBackgroundBroadcast(context, "com.baidu.dusecurity.notification.SCHEDULED_SCAN");
            // record current time.
            AppSettings.setScheduledScanNotificationTime(context, currentTime);
        }

        DebugLog.debug();
        boolean isAutoUpdate = AppSettings.isAutoUpdate(context);
        DebugLog.debug();
        // When auto update is enabled, the service is started on every run, and AutoUpdateService
        // decides what to do with the request.
        if (isAutoUpdate) {
            Intent intent = new Intent(context, AutoUpdateService.class);
            intent.setAction("com.baidu.dusecurity.module.antivirus.model.update.action.ACTION_START_AUTO_UPDATE");
            context.startService(intent);
        }
    }
}
