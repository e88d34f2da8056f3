/*
 * Loads the native scanning engine and exposes its JNI entry points. The constructor switches to
 * the application context, makes sure the engine libraries are in the app's files directory, loads
 * them, and then calls acsInitialize with the cache directory path. The static flag sIsInitFail is
 * shared by every instance. It makes initAcsNative do its work only until one load succeeds. A
 * failed load sets it back so the next call tries again.
 */
package com.baidu.security.acs;

import android.content.Context;

import com.baidu.security.samplewanted.common.FileTools;
import com.baidu.security.samplewanted.common.LoggerUtils;
import com.baidu.security.scansdk.pref.LocalConfigStore;

import java.io.File;

public class AcsNative {
    public static final String TAG = "avscan";
    /**
     * Starts true so that the first initAcsNative call extracts and loads. Only a successful load
     * in loadAcsSoFile clears it, and an UnsatisfiedLinkError sets it back to true.
     */
    public static boolean sIsInitFail = true;
	/**
	 * Each value is a single bit, so filters can be OR-ed together, e.g. MALICIOUS | ADWARE =
	 * 0x09.
	 */
	public static class ScanFilter {
		public static final int MALICIOUS = 0x01;
		public static final int HIGHRISK = 0x02;
		public static final int LOWRISK = 0x04;
		public static final int ADWARE = 0x08;
		public static final int IAP = 0x10;
		public static final int STATS = 0x20;
		public static final int SDK = 0x40;
	}

	/**
	 * Single-bit values like ScanFilter, e.g. LIGHTWEIGHT | DEEP = 0x05.
	 */
	public static class ScanMode {
		public static final int LIGHTWEIGHT = 0x01;
		public static final int HEURISTIC = 0x02;
		public static final int DEEP = 0x04;
	}

	/**
	 * The argument is replaced by its application context, and both the files and cache
	 * directories come from it. The library must be loaded before acsInitialize, because
	 * acsInitialize is a native method.
	 */
	public AcsNative(Context ctx) {
		ctx = ctx.getApplicationContext();
		initAcsNative(ctx);
		acsInitialize(ctx.getCacheDir().getAbsolutePath());
	}

	public static void initAcsNative(Context ctx) {
	    if (sIsInitFail) {
    		LocalConfigStore store = new LocalConfigStore(ctx);
    		File targetExeFile = new File(ctx.getFilesDir(), "libacs.so");
    		File targetExeFile2 = new File(ctx.getFilesDir(), "libacs_sdk.so");
    		// Extraction is skipped only when the stored engine version equals "5.4.0" and both
    		// files exist. A different stored version or a missing file forces a copy from the
    		// APK, after which the version is saved.
    		if ("5.4.0".equals(store.getEngineVersionName())
    		        && targetExeFile.exists() && targetExeFile2.exists()) {
    			// 版本没有更新,文件中也存在,就不用抽取
    		    LoggerUtils.i(TAG, " engine so not changed and so exist in files , do not unzip so ");
    		} else {
    		    LoggerUtils.i(TAG, " manual unzip so to files");
    			FileTools.copyFileFromAPK(ctx);
    			store.setEngineVersionName("5.4.0");
    		}

    		// Runs on both branches, so a load is attempted even when nothing was copied.
    		loadAcsSoFile(ctx);
	    }
	}
	
	/**
	 *  load so
	 * @param ctx
	 */
	private static void loadAcsSoFile(Context ctx){
	    
        File acsNative = new File(ctx.getFilesDir(), "libacs.so");
        File acs_sdk = new File(ctx.getFilesDir(), "libacs_sdk.so");
        String targetPath = acsNative.getAbsolutePath();
        try {
            // Both files must exist, but only libacs.so is loaded by absolute path. If either is
            // missing, the library named "acs" is loaded from the app's native library directory
            // instead.
            if (acsNative.exists() && acs_sdk.exists()) {
                LoggerUtils.i(TAG, "AcsNative in files, trust so in files, load library from files");
                System.load(targetPath);
                sIsInitFail = false;
                LoggerUtils.i(TAG, "AcsNative in files, trust so in files, load library from files success");
            } else {
                LoggerUtils.i(TAG, "AcsNative so not in files, load so from lib");
                System.loadLibrary("acs");
                sIsInitFail = false;
                LoggerUtils.i(TAG, "AcsNative in files, trust so in files, load library from files success");
            }
        } catch (UnsatisfiedLinkError e) {
            LoggerUtils.i(TAG, " load library from file or lib fail");
            sIsInitFail = true;
            e.printStackTrace();
        }
	
	}

	/**
	 * Instance native methods; these need the library loaded first.
	 */
	public native int acsInitialize(String cachePath);

	public native String acsVersion();

	public native ThreatInfo[] acsScan(String path);

	public native int acsSetMode(int mode);

	public native int acsSetFilter(int filter);

	public native int acsUpdateDatabase(String sourceDb);

	public native void acsRelease();

	public native String acsGetApkSignSha1(String apkFilePath);

	public native String[] acsGetApkWhiteListKeys(String apkPath);

    /**
     * Static natives can be called without an instance, but they still need the library loaded.
     */
    public native static int bdeVersionCode();
	
    public native static String[] dfcGetOperations(String file);

	public native static byte[] bdeExtract(String[] permissions,
			String[] partialValueKeys, boolean[] partialValueKeysHolding);
}
