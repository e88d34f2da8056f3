/*
 * Receives clicks from the notifications built by BackgroundNotificationReceiver. The intent's
 * action names which notification was tapped, so the service records that notification's report
 * counters. For the SD card notification it also cancels the notification. It then starts the
 * activity intent carried in REAL_INTENT. As an IntentService it handles these intents one at a
 * time on a worker thread.
 */
package com.baidu.dusecurity.notification;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class NotificationForwardService extends IntentService {
    public NotificationForwardService() {
        super("NotificationForwardService");
    }

    @Override
    protected void onHandleIntent(Intent paramIntent) {
        // IntentService can pass a null intent, for example after the system restarts the service,
        // and such an intent is ignored.
        if (paramIntent == null) {
            return;
        }
        paramIntent.toString();
        DebugLog.trace();
        String action = paramIntent.getAction();
        if (action == null) {
            DebugLog.trace();
        } else {
            DebugLog.trace();

            // An action outside these three records nothing but still falls through to start
            // REAL_INTENT.
            if (action.equals("com.baidu.dusecurity.notification.AUTO_UPDATE")) {
                DataReporter2.reportEvent(this, "ANTIVIRUS_AUTO_UPDATE_CLICK", "");
                DataReporter.instance().record(1005, 10050900, 1);
                DataReporter.instance().record(1005, 10051000, 1);
            } else if (action.equals("com.baidu.dusecurity.notification.SCHEDULED_SCAN")) {
                DataReporter.instance().record(1002, 10021202, 1);
            } else if (action.equals("com.baidu.dusecurity.notification.SDCARD_SCAN")) {
                // Only the SD card branch cancels the notification here, using the id shared by
                // all three notifications.
                BackgroundNotificationManager.cancelNotification(getApplicationContext());
                DataReporter.instance().record(1002, 10023502, 1);
            }
            // A missing REAL_INTENT only logs; the counters above have already been recorded.
            Intent realIntent = paramIntent.getParcelableExtra("REAL_INTENT");
            if (realIntent != null) {
                new StringBuilder("startActivity ").append(realIntent);
                DebugLog.trace();
                startActivity(realIntent);
            }else{
                DebugLog.trace();
            }
        }
    }
}
