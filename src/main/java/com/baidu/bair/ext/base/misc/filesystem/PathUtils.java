package com.baidu.bair.ext.base.misc.filesystem;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.baidu.bair.impl.file.FileUtils;

import java.io.File;
import java.io.IOException;

public class PathUtils {
	public static String getMD5FromString(String key) {
		return FileUtils.md5Hex(key);
	}

	public static String getLegalFilePathRecur(String dirPath, String fileName, int recurCount) {
		return FileUtils.uniqueFilePath(dirPath, fileName, recurCount);
	}
	

	public static String getLegalFilePath(String filePath) throws IOException {
		File file = new File(filePath);
		if (filePath.endsWith(File.separator)) {
			throw new IOException(filePath + " is a directory!");
		}
		File dir = file.getParentFile();
		if (!dir.exists()) {
			throw new IOException("Directory " + dir.getAbsolutePath() + " is not exist!");
		}

		return FileUtils.uniqueFilePath(dir.getAbsolutePath(), file.getName(), 1);
	}

	public static void checkFilePath(String filePath) throws IOException {
		final File file = new File(filePath);
		if (filePath.endsWith(File.separator)) {
			throw new IOException(filePath + " is a directory!");
		}
		File dir = file.getParentFile();
		if (!dir.exists()) {
			throw new IOException("Directory " + dir.getAbsolutePath() + " is not exist!");
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		FileUtils.copyFile(src, dst);
	}

	public static void tryMoveFile(File src, String dstFilePath) throws IOException {
		File dst = new File(dstFilePath);
		copyFile(src, dst);
		src.delete();
	}

	/**
	 * Returns the external cache directory when external storage is mounted,
	 * otherwise the internal cache directory.
	 */
	public static File getCacheDir(Context context) {
		File cacheFileDir = null;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			// the directory where the application will build its cached files
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				// the directory where the application will build its cached
				// files
				cacheFileDir = context.getExternalCacheDir();
			} else {
				// directory is <external storage>/<package>/
				// so we'll make a subfolder "cache" right under it
				File externalDir = Environment.getExternalStorageDirectory();
				File dataDir = new File(externalDir, context.getPackageName());
				cacheFileDir = new File(dataDir, "cache");
			}
		} else {
			cacheFileDir = context.getCacheDir();
		}

		return cacheFileDir;
	}

	/**
	 * Returns the external files directory when external storage is mounted
	 * and available, otherwise the internal files directory.
	 */
	public static File getFileDir(Context context) {
		File fileDir = null;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				fileDir = context.getExternalFilesDir(null);
			} else {
				// directory is <external storage>/<package>/
				// so we'll make a subfolder "files" right under it
				File externalDir = Environment.getExternalStorageDirectory();
				File dataDir = new File(externalDir, context.getPackageName());
				fileDir = new File(dataDir, "files");
			}

			if (fileDir == null) {
				fileDir = context.getFilesDir();
			}
		} else {
			fileDir = context.getFilesDir();
		}

		return fileDir;
	}
}
