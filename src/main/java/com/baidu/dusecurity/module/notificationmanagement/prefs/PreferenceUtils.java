package com.baidu.dusecurity.module.notificationmanagement.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every method here uses the same private file, "notification_config.xml" (mode 0), so keys
 * written by one are read by the others.
 */
public final class PreferenceUtils {
    public static void saveInt(Context context, String str, int i) {
        SharedPreferences.Editor editor = context.getSharedPreferences("notification_config.xml", 0).edit();
        editor.putInt(str, i);
        // commit() writes to disk synchronously before returning, so a read right after sees the
        // new value.
        editor.commit();
    }

    public static void saveBoolean(Context context, String str, boolean z) {
        SharedPreferences.Editor editor = context.getSharedPreferences("notification_config.xml", 0).edit();
        editor.putBoolean(str, z);
        editor.commit();
    }

    public static int getInt2(Context context, String str, int i) {
        return context.getSharedPreferences("notification_config.xml", 0).getInt(str, i);
    }

    public static boolean getBoolean2(Context context, String str) {
        // A key that was never saved reads as false.
        return context.getSharedPreferences("notification_config.xml", 0).getBoolean(str, false);
    }
}
