/*
 * Stores and reads trojan-module values in the "trojanconfig" preferences file through
 * PrefsManager: one writes the home-key toast time as a long, the other reads back the last scan
 * time.
 */
package com.baidu.dusecurity.module.trojan.config;

import android.content.Context;

import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

public final class TrojanConfig {

    public static void setHomekeyToastTime(Context context, long time) {
        PrefsManager.getInstance().putLong(context, "trojanconfig",
               "homekey_toast_time", time);
    }

    public static Long getLastScanTime(Context context) {

        return PrefsManager.getInstance().getLong(context, "trojanconfig",
                "last_scan_time");

    }
}
