/*
 * Reports whether tracked packages were installed. recordInstall stores a package name with a
 * timestamp, and each package broadcast removes matching entries younger than a day, recording
 * them as added or as another action. Expired entries are dropped on every broadcast. Both paths
 * lock on ReceiverLock.class.
 */
package com.baidu.dusecurity.mainframe.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.security.datareport.DataReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InstallDataReportReceiver extends BroadcastReceiver {

    static class ReceiverLock {
    }

    /**
     * Maps package name to timestamp in milliseconds. A second recordInstall for the same name
     * replaces the older timestamp.
     */
    static HashMap pendingInstalls = new HashMap<String, Long>();

    public static void recordInstall(String packageName, long dismissTimeStamp) {
        synchronized (ReceiverLock.class) {
            pendingInstalls.put(packageName, dismissTimeStamp);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is the scheme-specific part of the broadcast's data URI.
        String pkgName = intent.getData().getSchemeSpecificPart();

        synchronized (ReceiverLock.class) {
            Iterator iterator = pendingInstalls.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = (Map.Entry<String, Long>) iterator.next();
                // entries older than one day are dropped without reporting
                if (System.currentTimeMillis() - entry.getValue() < 1000 * 60 * 60 * 24) {
                    if (pkgName.equals(entry.getKey())) {
                        // Any action other than ACTION_PACKAGE_ADDED is recorded with the second
                        // event code.
                        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                            DataReporter.instance().record(1001, 10010600, pkgName);
                        } else {
                            DataReporter.instance().record(1001, 10010700, pkgName);
                        }
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
        }
    }
}
