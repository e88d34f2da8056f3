/*
 * Loads the TordaTiaJni native library into the process and exposes its entry points as native
 * instance methods for encrypting and decrypting files and messages, plus a path lookup that
 * returns an ArrayList. initTordatiaJniNative must run before any native method is called, and it
 * records the outcome in the static sIsInitFail flag.
 */
package com.tordatia.common;

import android.content.Context;

import com.baidu.security.samplewanted.common.FileTools;
import com.baidu.security.samplewanted.common.LoggerUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * @Description: 加解密接口
 */
public class TordatiaJni {
	public static final String TAG = "avscan";

	/**
	 * Set true only when the load throws UnsatisfiedLinkError; each successful load resets it to
	 * false.
	 */
	public static boolean sIsInitFail = false;

	public static void initTordatiaJniNative(Context context) {
		// check exists
		File objFile = new File(context.getFilesDir(), "libTordaTiaJni.so");
		if (!objFile.exists()) {
			LoggerUtils.i(TAG, " TordaTiaJni so not in files , manual unzip");
			FileTools.copyFileFromAPK(context);
		} else {
			LoggerUtils.i(TAG,
					" TordaTiaJni so already in files , need not manual unzip");
		}
		String filePath = objFile.getAbsolutePath();
		try {
			// Existence is checked again because the copy step may not have produced the file; if
			// it did not, loading falls back to the bundled library.
			if (objFile.exists()) {
				LoggerUtils.i(TAG, " load TordaTiaJni so from files");
				System.load(filePath);
				sIsInitFail = false;
				LoggerUtils.i(TAG, " load TordaTiaJni so from files success");
			} else {
				// fall back to the library bundled with the APK
				LoggerUtils.i(TAG, " load TordaTiaJni so from lib");
				// Resolves libTordaTiaJni.so from the app's native library directory, not from the
				// files directory.
				System.loadLibrary("TordaTiaJni");
				sIsInitFail = false;
				LoggerUtils.i(TAG, " load TordaTiaJni so from lib success");
			}
		} catch (UnsatisfiedLinkError exception) {
			LoggerUtils
					.i(TAG, " load TordaTiaJni so from files or lib fail");
			sIsInitFail = true;
			exception.printStackTrace();
		}
	}

	public native ArrayList getSdcardApkPath(String path, String requestURI);

	public native void encryptFile(String fin, String fout, byte[] nativeKey, byte[] voi);

	public native byte[] encryptMessage(byte[] data, byte[] key, byte[] voi);

	public native byte[] decryptPushMessage(byte[] data, byte[] key, byte[] voi);

	public native void decryptFile(String fin, String fout, byte[] key, byte[] voi);
}
