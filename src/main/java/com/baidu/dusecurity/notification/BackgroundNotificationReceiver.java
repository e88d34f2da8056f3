/*
 * Receives the background notification broadcast and, unless something has vetoed it, posts one
 * notification chosen by the REAL_ACTION extra. It does nothing while the antivirus scan client is
 * not ready, while the ordered result is no longer RESULT_OK, or when REAL_ACTION is missing or
 * unknown. Each notification's click goes through a service PendingIntent to
 * NotificationForwardService. That service reports the click and then launches SlidingMenuActivity
 * with the launch type set here. All three notifications share one id, so a new one replaces the
 * previous one.
 */
package com.baidu.dusecurity.notification;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.dusecurity.commonui.NotificationHelper;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.dusecurity.module.sdcarddetect.RiskNotificationManager;
import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.client.ScanClient;

public class BackgroundNotificationReceiver extends BroadcastReceiver {

    /**
     * Wraps the activity intent as the REAL_INTENT extra of a service intent whose action is the
     * notification's action. PendingIntents match by action and component, not by extras, so auto
     * update, scheduled scan and SD card scan each get their own PendingIntent even though all use
     * request code 0.
     */
    private static PendingIntent createServicePendingIntent(Context paramContext, Intent paramIntent, String paramString) {
        Intent localIntent = new Intent(paramContext, NotificationForwardService.class);
        localIntent.setAction(paramString);
        localIntent.putExtra("REAL_INTENT", paramIntent);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with the
        // new REAL_INTENT.
        return PendingIntent.getService(paramContext, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        new StringBuilder("onReceive: ").append(paramIntent);
        DebugLog.debug();
        // With the client not ready, the method returns without posting anything; the broadcast is
        // simply dropped, not retried.
        if (!((ScanClient) AntivirusManager.getClient(paramContext.getApplicationContext())).isReady()) {
            DebugLog.debug();
        } else {

            new StringBuilder("received result: ").append(getResultCode());
            DebugLog.debug();
            // The broadcast starts with Activity.RESULT_OK; BackgroundNotificationManager's
            // registered receiver sets it to 0, which suppresses the notification here.
            if (getResultCode() != Activity.RESULT_OK) {
                DebugLog.debug();
            } else {
                new StringBuilder("show Notification").append(paramIntent.getAction());
                DebugLog.debug();
                // The action to show travels in an extra because the broadcast's own action is
                // always BACKGROUND_NOTIFICATION.
                String realAction = paramIntent.getStringExtra("REAL_ACTION");
                if (realAction == null) {
                    DebugLog.debug();
                } else if (realAction.equals("com.baidu.dusecurity.notification.AUTO_UPDATE")) {
                    Intent activityIntent = new Intent(paramContext, SlidingMenuActivity.class);
                    // The main_launch_type values 8, 512 and 1024 tell SlidingMenuActivity which
                    // of the three notifications opened it; each branch passes its own value.
                    activityIntent.putExtra("main_launch_type", 8);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // service context.
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The service intent's action is realAction, which is how
                    // NotificationForwardService knows which click counters to record.
                    PendingIntent pendingIntent = createServicePendingIntent(paramContext, activityIntent, realAction);
                    NotificationHelper.NotificationBuilder notificationBuilder = new NotificationHelper.NotificationBuilder(paramContext);
                    // All three branches post under 268435457, the id that
                    // BackgroundNotificationManager.cancelNotification cancels.
                    notificationBuilder.notificationId = 268435457;//0x10000001
                    notificationBuilder.contentIntent = pendingIntent;
                    notificationBuilder.notificationTitle = paramContext.getResources().getString(R.string.virus_bd_update_done);
                    notificationBuilder.titleText = paramContext.getResources().getString(R.string.virus_bd_update_done);
                    notificationBuilder.contentText = paramContext.getResources().getString(R.string.virus_bd_update_success_scan_now);
                    notificationBuilder.buttonText = paramContext.getResources().getString(R.string.scheduled_scan_notification_button);
                    // The button and the body share one PendingIntent, so a tap on either one
                    // follows the same path through the forwarding service.
                    notificationBuilder.buttonIntent = pendingIntent;
                    notificationBuilder.build().show();
                    // The event report and the counter are recorded when the notification is
                    // shown; the click is recorded separately by the forwarding service.
                    DataReporter2.reportEvent(paramContext, "ANTIVIRUS_AUTO_UPDATE_NOTIFI", "");
                    DataReporter.instance().record(1005, 10050800, 1);
                } else if (realAction.equals("com.baidu.dusecurity.notification.SCHEDULED_SCAN")) {
                    Intent activityIntent = new Intent(paramContext, SlidingMenuActivity.class);
                    activityIntent.putExtra("main_launch_type", 512);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The request code is 0 again, but the action differs from the auto update
                    // branch, so the auto update PendingIntent is left untouched.
                    PendingIntent pendingIntent = createServicePendingIntent(paramContext, activityIntent, realAction);
                    NotificationHelper.NotificationBuilder notificationBuilder = new NotificationHelper.NotificationBuilder(paramContext);
                    notificationBuilder.notificationId = 268435457;//0x10000001
                    notificationBuilder.contentIntent = pendingIntent;
                    notificationBuilder.notificationTitle = paramContext.getResources().getString(R.string.scheduled_scan_notification_title);
                    notificationBuilder.titleText = paramContext.getResources().getString(R.string.scheduled_scan_notification_title);
                    notificationBuilder.contentText = paramContext.getResources().getString(R.string.scheduled_scan_notification_text);
                    notificationBuilder.buttonText = paramContext.getResources().getString(R.string.scheduled_scan_notification_button);
                    notificationBuilder.buttonIntent = pendingIntent;
                    notificationBuilder.build().show();
                    // Records that the scheduled scan notification was shown; the click is counted
                    // under a different code by the forwarding service.
                    DataReporter.instance().record(1002, 10021201, 1);
                } else if (realAction.equals("com.baidu.dusecurity.notification.SDCARD_SCAN")) {
                    Intent activityIntent = new Intent(paramContext, SlidingMenuActivity.class);
                    activityIntent.putExtra("main_launch_type", 1024);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = createServicePendingIntent(paramContext, activityIntent, realAction);
                    // The SD card notification goes through RiskNotificationManager instead of
                    // NotificationHelper, with the same id and the same PendingIntent for its
                    // content and button slots.
                    RiskNotificationManager riskNotificationManager = RiskNotificationManager.getInstance(paramContext.getApplicationContext());
                    riskNotificationManager.showNotification(true, R.string.sd_card_scan, 268435457, riskNotificationManager.context.getString(R.string.sd_card_insert), riskNotificationManager.context.getString(R.string.sd_card_insert), riskNotificationManager.context.getString(R.string.sd_card_state_change), R.color.common_c4, pendingIntent, null, pendingIntent, null, false);
                }
            }
        }
    }
}
