/*
 * Reports whether the device runs API level 21 (Lollipop) or later, where the service cancels
 * notifications by key.
 */
package com.baidu.dusecurity.module.notificationmanagement.prefs;

import android.os.Build;

public final class VersionUtils {
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
