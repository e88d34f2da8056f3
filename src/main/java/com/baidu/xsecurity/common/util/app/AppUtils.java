/*
 * Helpers that hand app-level actions to system screens: uninstalling a package, finding and
 * reopening a package's active device-admin component, checking whether a package is installed,
 * and opening its store listing. Each method builds an Intent or queries a system service and
 * returns, and nothing is kept between calls. activateDeviceAdmin relies on getActiveAdmin to find
 * the component it passes to Settings. uninstallPackage and openInMarket resolve their first
 * Intent before launching it and fall back to a second Intent when it does not resolve.
 */
package com.baidu.xsecurity.common.util.app;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.baidu.xsecurity.common.util.apps.PackageHelper;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.List;

public final class AppUtils {
    /**
     * 卸载指定包名应用程序
     *
     * @param packageName 应用包名
     * @return 始终返回true
     */
    public static boolean uninstallPackage(final Context context, final String packageName) {
        // 卸载单个程序
        Intent uninstallIntent;
        Uri uri = Uri.parse("package:" + packageName);
        uninstallIntent = new Intent("android.intent.action.UNINSTALL_PACKAGE", uri);

        // The platform uninstall action is tried first; when nothing resolves it, the same Intent
        // is switched to ACTION_DELETE and keeps its package: data Uri.
        if (!IntentUtils.isIntentAvailable(context, uninstallIntent)) {
            uninstallIntent.setAction(Intent.ACTION_DELETE);
        }

        // NEW_TASK lets the launch work from a non-Activity Context such as an Application. If
        // neither action resolves, nothing is launched but true is still returned, so the result
        // does not tell whether the uninstall screen appeared.
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (IntentUtils.isIntentAvailable(context, uninstallIntent)) {
            context.startActivity(uninstallIntent);
        }
        return true;
    }
    public static ComponentName getActiveAdmin(Context app, String pkgName) {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = dpm.getActiveAdmins();
        // A null or empty admin list means no device admin is active, so there is nothing to
        // match.
        if ((admins == null) || admins.isEmpty()) return null;
        // Returns the first active admin whose package equals pkgName; a package with several
        // admin receivers yields only the first one in list order.
        for (ComponentName admin : admins) {
            String curPN = admin.getPackageName();
            if (pkgName.equals(curPN)) {
                return admin;
            }
        }
        return null;
    }

    public static boolean isInstalled(Context context, String packageName) {
        boolean rst = false;
        // Scans every installed package one by one, so the cost grows with the number of installed
        // apps; a null list from PackageHelper counts as not installed.
        List<PackageInfo> packages = PackageHelper.listInstalledPackages(context);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);

                String packageNameTmp = packageInfo.packageName;
                if (packageNameTmp != null && packageNameTmp.equals(packageName)) {
                    rst = true;
                    new StringBuilder("Package[").append(packageName).append("]:is installed.");
                    DebugLog.logInfo();
                    break;
                }
            }
        }
        return rst;
    }

    public static boolean activateDeviceAdmin(Activity activity, String pkgName) {
        boolean result = false;
        ComponentName adminComp = getActiveAdmin(activity.getApplication(),
                pkgName);
        // The Settings screen is launched only for a component that getActiveAdmin reports as
        // already active; otherwise false comes back and nothing starts.
        if (adminComp != null) {
            try {
                Intent intent = new Intent();
                // Targets the Settings device-admin screen by its explicit class name; any
                // exception while launching is swallowed and leaves the result false.
                intent.setClassName("com.android.settings", "com.android.settings.DeviceAdminAdd");
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComp);
                activity.startActivity(intent);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }
    /**
     * 假设应用市场没有安装，打开一个网站，可以从网站跳转到应用市场</br>
     * link 格式: https://play.google.com/store/apps/details?id=<applicationId>
     */
    public static void openInMarket(final String packageName, Context context) {
        /*
         * Intent 打开其他应用市场，必须确保应用市场安装，且使用应用市场app包名打开应用市场
         */
        boolean marketInstalled = false;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(i, 0);
        // Only a handler from the Google Play package is accepted; other store apps that resolve
        // the market URI are skipped, and the Intent is pinned to that exact activity.
        for (ResolveInfo res : resolveInfos) {
            if (res.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                final String packageName1 = res.activityInfo.applicationInfo.packageName;
                final String className = res.activityInfo.name;
                final ComponentName component = new ComponentName(packageName1, className);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                i.setComponent(component);
                context.startActivity(i);
                marketInstalled = true;
                break;
            }
        }
        // Without a Play handler, the web listing for the same package id is opened by whatever
        // activity handles ACTION_VIEW for it.
        if (!marketInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }
}
