package com.baidu.dusecurity.module.protection.controller;

import android.content.Context;
import android.content.Intent;

import com.baidu.dusecurity.util.BroadcastReceiverManager;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.net.URI;

/**
 * When a package is removed, closes its risk dialog and queues cancellation of its notification.
 */
public final class PackageRemovedListener implements BroadcastReceiverManager.ActionListener {
    private Context context;

    public PackageRemovedListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onAction(String action, Intent intent) {
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // Package data URIs have the form "package:<name>", so the scheme-specific part is the
            // package name.
            URI uri = URI.create(intent.getDataString());
            String pkg = uri.getSchemeSpecificPart();
            DebugLog.info();
            ProtectionRiskDialogManager dialogManager = ProtectionRiskDialogManager.getInstance(context);
            dialogManager.hideDialog(pkg);
            ProtectionNotificationManager notificationManager = ProtectionNotificationManager
                    .getInstance(context);
            notificationManager.requestCancel(pkg);
        }
    }
}
