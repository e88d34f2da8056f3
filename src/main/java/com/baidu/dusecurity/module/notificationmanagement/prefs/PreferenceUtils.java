/*
 * Reads and writes int and boolean values in the private "notification_config.xml" preferences
 * file. Writes use commit, so they finish before the method returns.
 */
package com.baidu.dusecurity.module.notificationmanagement.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtils {
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("notification_config.xml", 0).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("notification_config.xml", 0).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("notification_config.xml", 0).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        // A key that was never written reads as false, so a switch gated on it stays off until it
        // is saved.
        return context.getSharedPreferences("notification_config.xml", 0).getBoolean(key, false);
    }
}
