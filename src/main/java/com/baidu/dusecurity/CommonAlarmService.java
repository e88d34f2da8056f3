/*
 * Runs the app's periodic background work. scheduleAlarm sets up an inexact repeating alarm that
 * starts this service with a fixed action about every ten minutes, and it sends one data report
 * only when it actually creates that alarm. Each delivery of that action runs
 * ScheduledScanHelper.runScheduledTasks with the application context, on the IntentService worker
 * thread.
 */
package com.baidu.dusecurity;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class CommonAlarmService extends IntentService {

    public CommonAlarmService() {
        super("CommonAlarmService");
    }


    /**
     * Schedule the repeating alarm that runs the periodic tasks every 10 minutes.
     */
    public static void scheduleAlarm(Context context) {
        Intent intent = new Intent(context, CommonAlarmService.class);
        intent.setAction("com.baidu.dusecurity.action.ACTION_ALARM");
        // Check if the alarm is already scheduled
        boolean running = PendingIntent.getService(context, 0,
                intent,
                PendingIntent.FLAG_NO_CREATE) != null;

        if (!running) {
            DebugLog.debug();

            DataReporter.instance().send(1000, 10001000, 1);

            DebugLog.debug();

            Intent i = new Intent(context, CommonAlarmService.class);
            i.setAction("com.baidu.dusecurity.action.ACTION_ALARM");
            PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            DebugLog.debug();
            // ELAPSED_REALTIME does not wake the device. The first run comes 10 * 60 * 1000 =
            // 600000 ms from now and then repeats every 600000 ms, and the system may shift the
            // exact times.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 10 * 60 * 1000L,
                    10 * 60 * 1000L, pi);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.debug();

        // A null intent or any other action is ignored, so only the alarm's action triggers the
        // tasks.
        if (intent != null && intent.getAction().equals("com.baidu.dusecurity.action.ACTION_ALARM")) {
            ScheduledScanHelper.runScheduledTasks(this.getApplicationContext());
        }
    }


}
