/*
 * Each getter reads one value from Build, the display metrics, the activity manager or the package
 * manager and turns it into a String. Failing lookups are caught and return an empty string, so
 * assembling the request never throws on a missing package or signature.
 */
package com.baidu.security.scansdk.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Device and package facts of the upgrade request; every value is a String, "" when unknown.
 */
public class BaseInfoHelper {
    public static String getAndroidVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getbuildinc() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getbuildno() {
        return Build.DISPLAY;
    }

    public static String getbuildutc() {
        // Build.TIME is in milliseconds and is sent in seconds. For example, 1500000000123 becomes
        // "1500000000".
        return String.valueOf(Build.TIME / 1000);
    }

    public static String getDpi(Context context) {
        // Both values come from the current resources, so height and width follow the current
        // orientation.
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String getHeight(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    public static String getWidth(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    public static String getIMEI(Context context) {
        return "";
    }

    public static String getIMSI(Context context) {
        return DeviceUtil.getIMSI(context);
    }

    public static String getRam(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // totalMem is the total device memory in bytes, not the memory available now.
        return String.valueOf(info.totalMem);
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getplatform() {
        return "android";
    }

    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed. Any exception, such as a missing
            // package or an empty signatures array, ends in the catch below.
            return MD5Util.getMD5(info.signatures[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getPkgVersionName(Context context) {
        return CommonConst.getPkgVersion(context);
    }

    public static String getPkgVersionCode(Context context) {
        try {
            // The version code of this app's own package, read with no extra flags.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
