/*
 * Wraps a native library that exposes a single APK scanning call. loadNativeLibrary must succeed
 * before vulnScanApk is invoked, because the native method only resolves once the library is
 * loaded into the process.
 */
package com.baidu.droidsploit;

import android.content.Context;

import com.baidu.xsecurity.common.util.log.DebugLog;

import java.io.File;

public class VulnDroidNative {
    public Context appContext;

    public VulnDroidNative(Context context) {
        // Holding the application context rather than the one passed in keeps this object from
        // pinning an Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Loads libcork from the app's files directory if present, else from the bundled libraries.
     */
    public static boolean loadNativeLibrary(Context context) {
        File libFile = new File(context.getFilesDir(), "libcork.so");
        String absPath = libFile.getAbsolutePath();

        // Starts true and is cleared only when loading throws UnsatisfiedLinkError; any other
        // throwable propagates to the caller.
        boolean isLoaded = true;

        try {
            if (libFile.exists()) {
                DebugLog.trace();
                System.load(absPath);
                DebugLog.trace();
            } else {
                DebugLog.trace();
                System.loadLibrary("cork");
                DebugLog.trace();
            }
        } catch (UnsatisfiedLinkError e) {
            DebugLog.trace();

            isLoaded = false;
            e.printStackTrace();
        }
        return isLoaded;
    }

    public native String vulnScanApk(String str);
}
