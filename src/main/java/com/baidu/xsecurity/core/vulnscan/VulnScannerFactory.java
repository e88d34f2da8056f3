/*
 * Lazily creates one VulnScanner per process. The scanner tries the native library once when it is
 * built and returns null for every path if loading failed.
 */
package com.baidu.xsecurity.core.vulnscan;

import android.content.Context;

import com.baidu.droidsploit.VulnDroidNative;

/**
 * Hands out the APK vulnerability scanner over VulnDroidNative; without its native library every
 * answer is null (no vulnerability known).
 */
public final class VulnScannerFactory {
    private static VulnScanner scanner;

    /**
     * Synchronized so that concurrent first callers share one scanner and a single library load.
     */
    public static synchronized VulnScanner getScanner(Context context) {
        if (scanner == null) {
            scanner = new VulnScanner(context);
        }
        return scanner;
    }

    public static final class VulnScanner {
        private final VulnDroidNative vulnNative;
        private final boolean loaded;

        VulnScanner(Context context) {
            loaded = VulnDroidNative.loadNativeLibrary(context);
            // The native wrapper is created even when loading failed; getVulnInfo never calls it
            // in that case.
            vulnNative = new VulnDroidNative(context);
        }

        public final String getVulnInfo(String path) {
            return loaded ? vulnNative.vulnScanApk(path) : null;
        }
    }
}
