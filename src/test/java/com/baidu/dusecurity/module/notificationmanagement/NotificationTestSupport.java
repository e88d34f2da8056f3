/*
 * Helpers shared by the notification tests. installLaunchable registers a labelled package with a
 * launcher activity in the shadow package manager. post builds a StatusBarNotification without
 * posting it; callers add it to the listener's active list and deliver it themselves. resetRecord
 * empties NotificationCenter's shared lists, so record counts start at zero.
 */
package com.baidu.dusecurity.module.notificationmanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.baidu.dusecurity.module.notificationmanagement.center.NotificationCenter;

/** Launchable apps and their notifications for the notification manager's tests. */
final class NotificationTestSupport {
    static void installLaunchable(Context context, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // A nonLocalizedLabel is what the package manager returns as the app's label, so screens
        // show the given label.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        // The launcher activity is named after the package with ".Main" appended.
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a MAIN/LAUNCHER resolve info lets launcher queries find the package.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(main, resolve);
    }

    static StatusBarNotification post(Context context, String pkg, int id, String title, String text) {
        // The channel id "test" needs the API 26 builder. A small icon is set because
        // notifications require one.
        Notification n = new Notification.Builder(context, "test").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.star_on).build();
        // Arguments in order: package and op package, id, null tag, uid 10000, initial pid 0, the
        // notification, the current user, no override group key, and the current time as post
        // time.
        return new StatusBarNotification(pkg, pkg, id, null, 10000, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    static void resetRecord() {
        // Both lists are cleared together so they stay in step.
        NotificationCenter.getInstance().notifications.clear();
        NotificationCenter.getInstance().groupIndexes.clear();
    }
}
