/*
 * Reads identifiers of the phone, its subscriber, its settings and its storage chip for report
 * headers. Each getter catches every failure, including a missing permission or system service,
 * and returns null, so callers must handle null for every field.
 */
package com.baidu.bair.ext.base.misc;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Device identifiers used in report headers. Any value that can't be read is null.
 */
public final class DeviceInfo {
    public static String getIMEI(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service gives null, and so does a denied permission, through the
            // catch below.
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIMSI(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidId(Context ctx) {
        try {
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /** Serial id of the first MMC card, from sysfs. */
    public static String getMmcID() {
        // Reads only the first line of the sysfs file; a missing file or unreadable block device
        // gives null.
        File dir = new File("/sys/block/mmcblk0/device/cid");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(dir));
            return reader.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            // Errors while closing are ignored, so a value already read is still returned.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static String getPkgName(Context ctx) {
        return ctx.getPackageName();
    }
}
