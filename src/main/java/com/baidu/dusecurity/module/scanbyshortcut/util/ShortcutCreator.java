/*
 * Adds a home-screen shortcut for one activity of this app by broadcasting the launcher
 * install-shortcut action. It builds the launch intent for activityName inside the calling package
 * and wraps it with the given name and this app's shortcut icon. The broadcast also asks that no
 * duplicate be created. After sending it, a statistic is reported.
 */
package com.baidu.dusecurity.module.scanbyshortcut.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * 创建桌面快捷方式
 */
public final class ShortcutCreator {

    public static void createShortcut(Context context, String shortcutName,
            String activityName) {

        String pkgName = context.getPackageName();
        // 构建shortcut的基础intent
        Intent shortcutIntent = new Intent();
        // activityName must be a fully qualified class name, since ComponentName pairs it with
        // this package's name.
        shortcutIntent.setComponent(new ComponentName(pkgName, activityName));

        new StringBuilder("shortcut intent, pkgName: ").append(pkgName)
                .append("; ")
                .append("className: ").append(activityName);
        DebugLog.info();

        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // 启动时不显示切换动画
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context,
                R.drawable.ic_dusecurity_oks_shorcut);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 告诉launcher创建的shortcut不要有重复
        addShortcut.putExtra("duplicate", false);
        // The broadcast is sent without any reply, so nothing here learns whether a launcher
        // created the shortcut.
        context.sendBroadcast(addShortcut);

        TrojanStatReporter.reportResultShown();
    }
}
