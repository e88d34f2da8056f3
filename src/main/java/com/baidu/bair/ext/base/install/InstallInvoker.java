package com.baidu.bair.ext.base.install;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Installs a downloaded APK: through "pm install" under su on a rooted device, else through the
 * system's package installer.
 */
public final class InstallInvoker {
    public static boolean isDeviceRooted() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /** True only when pm exits with 0; a missing or refused su, or an interruption, gives false. */
    public static boolean installApkRoot(String path) {
        try {
            return Runtime.getRuntime().exec(new String[] {"su", "-c", "pm install -r " + path}).waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean installApkNormal(Context context, String path) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
}
