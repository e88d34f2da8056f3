/*
 * Handles package broadcasts when real-time protection is turned on in the app settings. For an
 * added package, it posts a PackageAddedRunnable for that package onto ProtectionController's
 * handler, so the work runs on that handler's thread instead of inside onReceive. All other
 * actions are ignored.
 */
package com.baidu.dusecurity.module.protection.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.net.URI;

public class ProtectionPackageAddReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ProtectionController instance = ProtectionController.getInstance(context);

        // The setting is read with the controller's stored context, not with the receiver's
        // context. When protection is off, nothing is posted.
        if (AppSettings.isRealTimeProtection(instance.context) == false) {
            return;
        }
        String action = intent.getAction();
        String pkg;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The data string is "package:<name>", so the scheme-specific part is the package name
            // passed to the runnable.
            URI uri = URI.create(intent.getDataString());
            pkg = uri.getSchemeSpecificPart();

            String str = ProtectionController.TAG;
            DebugLog.debug();

            instance.handler.post(instance.new PackageAddedRunnable(pkg));
        }
    }
}
