/*
 * Arms and cancels a single alarm. Both build the same PendingIntent, so they act on the same
 * alarm.
 */
package com.baidu.security.scansdk.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.security.scansdk.pref.LocalConfigStore;

/**
 * Arms the alarm whose broadcast (own package only) makes AutoUpdateReceiver update the library.
 */
public class AlarmUtil {
    private static PendingIntent getIntent(Context context) {
        Intent intent = new Intent("com.baidu.acs.UPDATE_LOCAL_LIBRARY");
        intent.setPackage(context.getPackageName());
        // Request code 0 with the same intent yields a matching PendingIntent every time. Arming
        // again therefore replaces the earlier alarm instead of adding a second one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 0 hours means the stored update frequency.
     */
    public static void setUpgradeAlarm(Context context, boolean onBoot, int hours) {
        // Any value of zero or below falls back to the stored frequency.
        if (hours <= 0) {
            hours = new LocalConfigStore(context).getUpdateFrequency();
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The 3600000L long constant keeps hours-to-milliseconds from overflowing int; 24 hours
        // gives 86,400,000 ms. An RTC alarm does not wake the device; it is delivered once the
        // device is awake again.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 3600000L * hours, getIntent(context));
    }

    public static void cancelUpgradeAlarm(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getIntent(context));
    }
}
