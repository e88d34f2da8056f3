/*
 * Two stateless helpers: one opens the system Wi-Fi settings screen, the other cancels a
 * notification by its id.
 */
package com.baidu.xsecurity.core.wifisecurity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * Actions taken on a Wi-Fi check result: open the system Wi-Fi settings, remove the notice.
 */
public final class WifiSecurityUtil {
    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // A context that is not an Activity, such as the application's, can start an activity only
        // with NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no activity handles the intent, the exception is logged and nothing opens.
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.error();
        }
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
