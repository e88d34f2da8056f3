/*
 * Resolves the files the push code keeps under a swdir folder on external storage, and reads the
 * app's push version from manifest meta-data. Each file getter builds its path and creates any
 * missing folder or file along the way. Creation failures are only printed, and the File is
 * returned either way.
 */
package com.baidu.ds.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class PushFiles {

    /**
     * Get the Base Dir
     *
     */
    public static File getSwDir() {
        File base = Environment.getExternalStorageDirectory();
        File swdir = new File(base, "swdir");
        if (!swdir.exists()) {
            // mkdir creates only this last level and its result is ignored, so the returned
            // directory may still be missing if creation fails.
            swdir.mkdir();
        }

        return swdir;
    }

    /**
     * Get the tmp Dir
     *
     */
    private static File getTmpDir() {
        // getSwDir runs first so that the parent exists before tmp is made, since mkdir does not
        // create parents.
        File dir = getSwDir();
        File tempDir = new File(dir, "tmp");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }

        return tempDir;
    }

    /**
     * Get the lock file
     *
     */
    public static File getLockFile() {
        File tempDir = getTmpDir();
        File lockFile = new File(tempDir, "tmp.lk");
        try {
            // The lock file is created up front so callers get an existing file to open and lock.
            if (!lockFile.exists()) {
                lockFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lockFile;
    }

    /**
     * Get the ip list file
     *
     */
    public static File ipCacheFile() {
        File tempDir = getTmpDir();
        File ipListFile = new File(tempDir, "iplist");
        try {
            if (!ipListFile.exists()) {
                ipListFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ipListFile;
    }

    /**
     * Get the push_version meta-data value, or -1 if the package is not found
     *
     */
    public static int getPushVersion(Context context) {
        // Stays -1 when the package lookup fails or the app declares no meta-data.
        int version = -1;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                // Bundle.getInt returns 0 when the key is absent, so 0 rather than -1 means no
                // version was declared.
                version = ai.metaData.getInt("push_version");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
