/*
 * Static wrapper over ScanUpdater for installing the scan library, requesting updates, reading
 * versions and setting the automatic update interval. Every method passes its arguments straight
 * through and returns ScanUpdater's result unchanged. The UPDATE_* constants name integer results:
 * one positive success value and three negative ones.
 */
package com.baidu.security.scansdk.localscan;

import android.content.Context;

import com.baidu.security.scansdk.core.ScanUpdater;

/**
 * LocalScanLibUtil class
 * 管理本地扫描引擎动态库工具类
 *
 */
public class LocalScanLibUtil {
    public static final int UPDATE_FAIL = -1;

    public static final int UPDATE_LATEST = -2;
    
    public static final int UPDATE_SUCCESS = 1;

    public static final int UPDATE_WAIT_FOR_WIFI = -3;

    public static boolean initLocalScanLibrary(Context context) {
        return ScanUpdater.installInitFile(context);
    }

    /**
     * Synchronized on the class lock, as are hasLibrayUpdate and setAutoUpdate, so an update
     * request made through this class never overlaps those two calls.
     */
    public static synchronized int checkUpdateLibrary(Context context, boolean background, boolean silence) {
        return ScanUpdater.requestUpdate(context, background, silence);
    }

    public static synchronized boolean hasLibrayUpdate(Context context) {
        return ScanUpdater.isServiceReady(context);
    }

    public static String getCurrentLibraryVersion(Context context) {
        return ScanUpdater.getLibraryVersion(context);
    }

    public static String getCurrentLibraryPath(Context context) {
        return ScanUpdater.getDataVersion(context);
    }

    public synchronized static void setAutoUpdate(Context context, int updateInterval) {
        ScanUpdater.setUpgradeInterval(context, updateInterval);
    }

    public static boolean sigUpgraded(Context context) {
        return ScanUpdater.hasNewerVersion(context);
    }
}
