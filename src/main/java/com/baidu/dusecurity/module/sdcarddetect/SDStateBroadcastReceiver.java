/*
 * Reacts to media broadcasts for external volumes. On mount, if the volume has a Download
 * directory, it records a statistic, sends a background SD-scan broadcast and asks
 * SDCardFileObserverService to watch that directory. On removed, unmounted, bad removal,
 * unmountable or eject, it asks the service to stop watching and cancels notifications and dialogs
 * whose paths contain that Download path. Every other action does nothing.
 */
package com.baidu.dusecurity.module.sdcarddetect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.dusecurity.notification.BackgroundNotificationManager;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.io.File;

public class SDStateBroadcastReceiver extends BroadcastReceiver {
    private final int pathPrefixLength = "file://".length();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        String dataString;
        action = intent.getAction();
        dataString = intent.getDataString();
        new StringBuilder().append(action).append(": ").append(dataString);
        DebugLog.logError();
        if (dataString != null && dataString.length() >= this.pathPrefixLength) {
            if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
                String path = dataString.substring(this.pathPrefixLength) + "/Download";
                boolean exist = false;
                File localFile = new File(path);
                if ((localFile.exists()) && (localFile.isDirectory())) {
                    exist = true;
                }
                // A mounted volume without a Download directory gets no statistic, broadcast or
                // watcher.
                if (!exist) {
                    return;
                }
                new StringBuilder().append(path).append(" SD卡已经成功挂载");
                DebugLog.logError();
                DataReporter.instance().record(1002, 10023501, 1);
                BackgroundNotificationManager.sendBackgroundBroadcast(context, "com.baidu.dusecurity.notification.SDCARD_SCAN");
                Intent serviceIntent = new Intent(context, SDCardFileObserverService.class);
                Bundle extras = new Bundle();
                extras.putString("dealPath", path);
                extras.putBoolean("sdstate", true);
                serviceIntent.putExtras(extras);
                context.startService(serviceIntent);
            } else if ((!action.equals("android.intent.action.MEDIA_REMOVED")) && (!action.equals("android.intent.action.MEDIA_UNMOUNTED")) && (!action.equals("android.intent.action.MEDIA_BAD_REMOVAL")) && (!action.equals("android.intent.action.MEDIA_UNMOUNTABLE")) && (!action.equals("android.intent.action.MEDIA_EJECT"))) {
                if ((!action.equals("android.intent.action.MEDIA_SCANNER_STARTED")) && (!action.equals("android.intent.action.MEDIA_SCANNER_FINISHED")) && (action.equals("android.intent.action.MEDIA_SHARED"))) {
                }
            } else {
                // No existence check is done here because the volume is already gone. The same
                // "/Download" suffix makes the path match the key the service stored.
                String path = dataString.substring(this.pathPrefixLength) + "/Download";
                new StringBuilder().append(path).append(" SD卡未挂载");
                DebugLog.log();
                Intent serviceIntent = new Intent(context, SDCardFileObserverService.class);
                Bundle extras = new Bundle();
                extras.putString("dealPath", path);
                // A false sdstate makes the service call stopWatchingPath for this path.
                extras.putBoolean("sdstate", false);
                serviceIntent.putExtras(extras);
                context.startService(serviceIntent);
                // Substring matching cancels every stored path under this Download folder, and the
                // next line hides their dialogs the same way.
                RiskNotificationManager.getInstance(context).cancelNotificationsContaining(path);
                RiskDialogManager.getInstance(context).hideDialogsContaining(path);
            }
        }
    }
}
