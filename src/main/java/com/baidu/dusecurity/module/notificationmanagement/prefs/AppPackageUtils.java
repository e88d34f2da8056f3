/*
 * Lists installed apps that have a launcher activity, filtered to all, system or third-party apps,
 * and turns each into an AppInfo2; it also looks up single app labels and icons. getAppInfoList
 * calls getPackagesByFilter. That method resolves each launcher activity from
 * getLauncherActivities to its PackageInfo, applies the filter and drops repeated packages through
 * isNotInList.
 */
package com.baidu.dusecurity.module.notificationmanagement.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.baidu.dusecurity.module.notificationmanagement.model.AppInfo2;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class AppPackageUtils {
    /**
     * Bit 1 is ApplicationInfo.FLAG_SYSTEM, which is set for apps installed in the system image.
     */
    private static boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & 1) == 1;
    }

    /**
     * Returns null when the package is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable drawable = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            drawable = packageInfo.applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.debug();
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Returns null for a null or unknown package. The service treats a null label as not
     * installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        String appLabel = null;
        if (packageName != null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getPackageInfo(packageName, 0).applicationInfo;
                appLabel = pm.getApplicationLabel(ai).toString();
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.debug();
                e.printStackTrace();
            }
        }
        return appLabel;
    }

    /**
     * @param appFilterType 0为获取全部应用，1为获取系统应用，2为获取第三方应用
     */

    public static ArrayList getAppInfoList(Context context,int appFilterType) {
        // label carries the version name and flag carries the version code. timestamp is first set
        // to the install time, then replaced by the APK file's last-modified time.
        ArrayList list = new ArrayList();
        for (PackageInfo packageInfo : (ArrayList<PackageInfo>) AppPackageUtils.getPackagesByFilter(context,appFilterType)) {
            AppInfo2 appInfo = new AppInfo2();
            PackageManager packageManager = context.getPackageManager();
            appInfo.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            appInfo.packageName = packageInfo.packageName;
            appInfo.label = packageInfo.versionName;
            appInfo.flag = packageInfo.versionCode;
            appInfo.timestamp = packageInfo.firstInstallTime;

            String sourcePath = packageInfo.applicationInfo.sourceDir;
            // With no source path, it falls back to a path built from the package name.
            // File.lastModified returns 0 when that file does not exist, so timestamp then becomes
            // 0.
            String appDir = (sourcePath == null ? "/data/app/" + packageInfo.packageName + "-fix.apk" : sourcePath);
            appInfo.timestamp = new File(appDir).lastModified();
            if (appInfo.appName != null) {
                list.add(appInfo);
            }
        }
        return list;
    }

    /**
     * @param appFilterType 0为获取全部应用，1为获取系统应用，2为获取第三方应用
     */

    private static ArrayList getPackagesByFilter(Context context,int appFilterType) {

        // filter out what we don't need

        ArrayList filteredPackageInfoList = new ArrayList();
        // Only packages with a launcher activity appear, and a package with several launcher
        // activities is added once. Filter values other than 0, 1 or 2 give an empty list.
        ArrayList validLauncherActivities = getLauncherActivities(context);
        if (validLauncherActivities != null) {

            // go through the final list of launcher activities and pick the
            // package, which
            // contains the activity

            for (Iterator i = validLauncherActivities.iterator(); i.hasNext(); ) {

                ResolveInfo li = (ResolveInfo) i.next();

                // get the full package info

                PackageInfo pkgInfo = null;

                try {

                    pkgInfo = context.getPackageManager().getPackageInfo(li.activityInfo.packageName, 0);

                } catch (PackageManager.NameNotFoundException e) {

                    e.printStackTrace();

                }
                boolean addToFinalList;
                if (appFilterType == 0 || (appFilterType == 1 && AppPackageUtils.isSystemPackage(pkgInfo)) || (appFilterType == 2 && !AppPackageUtils.isSystemPackage(pkgInfo))) {
                    addToFinalList = true;
                } else {
                    addToFinalList = false;
                }

                // if both checks passed, add it to final list

                if (addToFinalList &&
                        isNotInList(filteredPackageInfoList, pkgInfo)) {

                    filteredPackageInfoList.add(pkgInfo);

                }

            }

        }

        return filteredPackageInfoList;

    }

    /**
     * Queries every activity that handles MAIN with the LAUNCHER category. If the MATCH_ALL query
     * throws a RuntimeException, it retries with MATCH_DEFAULT_ONLY.
     */
    private static ArrayList getLauncherActivities(Context context) {
        final PackageManager pm = context.getPackageManager();

        // get all launcher activities

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        ArrayList<ResolveInfo> activities = null;

        try {
            activities = (ArrayList<ResolveInfo>) pm.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);
        } catch (RuntimeException e) {
            activities = (ArrayList<ResolveInfo>) pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        return activities;

    }

    /**
     * Compares by package name with a linear scan, so building the list is quadratic in the number
     * of launcher activities.
     */
    private static boolean isNotInList(ArrayList<PackageInfo> filteredPackageInfoList, PackageInfo info) {

        // check if the package is already in the list

        boolean notInList = true;

        for (PackageInfo infoAlreadyIn : filteredPackageInfoList) {

            if (infoAlreadyIn.packageName.equals(info.packageName)) {

                notInList = false;

                break;

            }

        }

        return notInList;

    }
}
