package com.baidu.xsecurity.common.util.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * One package as AppManager caches it.
 */
public class AppInfo3 {
    public String packageName;
    public int uid = -1;
    public boolean available = true;
    public boolean active = true;
    private final Context context;
    private PackageInfo packageInfo;
    private String label;

    public AppInfo3(Context context, PackageInfo packageInfo) {
        this.context = context.getApplicationContext();
        this.packageName = packageInfo.packageName;
        setPackageInfo(packageInfo);
    }

    private void setPackageInfo(PackageInfo info) {
        this.packageInfo = info;
        this.label = null;
        ApplicationInfo appInfo = info.applicationInfo;
        if (appInfo != null) {
            this.uid = appInfo.uid;
            this.active = appInfo.enabled;
        }
    }

    public final String getLabel() {
        if (label == null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            label = appInfo == null ? packageName : appInfo.loadLabel(context.getPackageManager()).toString();
        }
        return label;
    }

    /**
     * True when the package's details were read from the package manager.
     */
    public final boolean isVerified() {
        return packageInfo.applicationInfo != null;
    }

    public final boolean isFirstInstall() {
        return packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
    }

    public final void refresh() {
        try {
            setPackageInfo(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES));
            available = true;
        } catch (PackageManager.NameNotFoundException e) {
            available = false;
        }
    }

    public final int getVersionCode(Context context) {
        return packageInfo.versionCode;
    }
}
