/*
 * Static file and package helpers for the scan and sample code. One group works on the file
 * system: it splits a name off a path, deletes a file or directory tree depth first, copies a file
 * into a hidden backup folder on external storage, extracts a fixed set of native libraries from
 * the app's own APK into its files directory, lists files recursively and appends text to a cache
 * file. The other group asks PackageManager which installed packages carry FLAG_SYSTEM, by APK
 * path or by package name, or lists their paths and names. No method lets an I/O exception reach
 * its caller; failures are logged or printed, and the method returns an empty or default value or
 * simply stops.
 */
package com.baidu.security.samplewanted.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.config.ScanConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileTools {
	private static final String TAG = "avscan";
	public static final String CACHE_LOCAL_BEFORE_FILTER = "local_before_filter";
	public static final String CACHE_LOCAL_AFTER_FILTER = "local_after_filter";
	public static final String CACHE_CLOUD_BEFORE_FILTER = "cloud_before_filter";
	public static final String CACHE_CLOUD_AFTER_FILTER = "cloud_after_filter";
	public static final String CACHE_VIRUS_LIST = "scanviruslist"; 
	public static final String CACHE_UPLOADSCAN_RESULT = "uploadlocalresult";
	
	/**
	 * Evaluated once when the class loads; the leading dot makes a hidden folder at the external
	 * storage root, and the trailing slash lets file names be appended directly.
	 */
	public static final String BACK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/.back/";

	/**
	 * 分隔文件路径返回文件名
	 * 
	 * @param filePath
	 */
	public static final String splitPathForName(String filePath) {
		// String.split takes a regex and drops trailing empty parts, so "/sdcard/app/a.apk" gives
		// "a.apk", and a path without separators comes back whole.
		String[] fileName = filePath.split(File.separator);
		return fileName[fileName.length-1];
	}

	public static void deleteFile(File file) {

		// Regular files are removed at once; anything else is treated as a directory whose
		// children go first, since File.delete fails on a non-empty directory. A missing path
		// falls through to a delete that does nothing.
		if (file.isFile()) {
			file.delete();
			return;
		}

		String[] childNames = file.list();
		// list returns null when the path is not a readable directory, which skips the recursion.
		if (childNames != null) {
			for (String fileName : childNames) {
				deleteFile(new File(file.getAbsolutePath() + File.separatorChar + fileName));
			}
		}
		file.delete();
	}

	/**
	 * 备份文件
	 * 
	 * @param originPath
	 */
	public static String backupFile(String originPath) {
		FileInputStream fileIn = null;
		FileOutputStream fileOut = null;
		// 检查文件是否存在
		if(!new File(BACK_PATH).exists()){
			new File(BACK_PATH).mkdirs();
		}
		// The millisecond clock value is prefixed to the bare name, so a clock of 1000 and
		// "/x/a.apk" give BACK_PATH + "1000a.apk"; repeated backups of one file get distinct
		// names.
		String path =  BACK_PATH + System.currentTimeMillis() + FileTools.splitPathForName(originPath);
		byte[] buf = new byte[1024];
		int len;

		try {
			// 读取文件内容
			fileIn = new FileInputStream(originPath);
			// 文件流输出
			fileOut = new FileOutputStream(path);
			len = fileIn.read(buf);

			while (len > 0) {
				fileOut.write(buf,0,len);				
				len = fileIn.read(buf);
			}
			fileOut.flush();

		} catch (Exception e) {
			if (CommonConst.DEBUG) {
				e.printStackTrace();
			}
			// Callers get "" instead of a path on any failure, including a missing source; the
			// finally block still closes whichever streams were opened.
			return "";
		} finally {
			try {
				if (fileIn != null) {
					fileIn.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	public static void copyFileFromAPK(Context context) {
		FileOutputStream backFIO = null;
		ZipInputStream apkZIO = null;
		String apkPath = context.getPackageResourcePath();
		File apkFile = new File(apkPath);

		if (!apkFile.exists()) {
			LoggerUtils.i(TAG, "FILE !EXIST");
			return;
		}
		try {
			apkZIO = new ZipInputStream(new FileInputStream(apkFile));

			for (ZipEntry entry; (entry = apkZIO.getNextEntry()) != null;) {
				if (!entry.isDirectory()) {
					String tempZipEntryName = entry.getName();
					LoggerUtils.i(TAG, "UnZip ===entry.getName()：  "+ entry.getName());

					// The pattern only needs the entry name to end in "so"; the exact file-name
					// comparison below is what selects the three libraries.
					Pattern localPattern = Pattern.compile(".*(so)$");
					Matcher localMatcher = localPattern.matcher(tempZipEntryName);
					String outFileName = FileTools.splitPathForName(tempZipEntryName);
					if (localMatcher.matches()) {// 文件后缀名是.so
						if (outFileName.equals("libacs.so")
								|| outFileName.equals("libacs_sdk.so")
								|| outFileName.equals("libTordaTiaJni.so")
								) {// so库文件的完整名字。
							LoggerUtils.i(TAG, "match entry.getName()："+ entry.getName());
							// Each library lands flat in getFilesDir under its bare name,
							// replacing any earlier copy.
							String soBackPath = context.getFilesDir().getAbsolutePath()+ File.separator + outFileName;
							File outFile = new File(soBackPath);
							if (outFile.exists()) {
								outFile.delete();
								LoggerUtils.i(TAG,
										"copyFileFromAPK ---delete old so : " + soBackPath);
							}
							LoggerUtils.i(TAG, "backFilePath ===" + soBackPath);
							backFIO = new FileOutputStream(soBackPath);
							int length;
							byte[] buf = new byte[1024];
							// Reading a ZipInputStream yields only the current entry's bytes and
							// returns -1 at that entry's end, so this loop copies exactly one
							// library before getNextEntry moves on.
							while ((length = apkZIO.read(buf)) != -1) {
								backFIO.write(buf,0,length);
							}
							backFIO.flush();
						}
					}
				}
			}
			LoggerUtils.i(TAG, "Copy .So File From .APK is success");
		} catch (IOException e) {
			LoggerUtils.i(TAG, "Copy .So File From .APK is fail");
			e.printStackTrace();
		} finally {
			try {
				if (backFIO != null) {
					backFIO.close();
				}
				if (apkZIO != null) {
					apkZIO.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static ArrayList getFileFromDir(List scanPathList) {

		ArrayList<String> pathList = new ArrayList();
		// 空检查
		if (scanPathList == null || scanPathList.size() == 0) {
			return pathList;
		}

		for (String scanPath : (List<String>) scanPathList) {
			File currrentFile = new File(scanPath);
			if(!currrentFile.exists()){
				LoggerUtils.i(TAG, "getFileFromDir not exists");
				continue;
			}
			File[] files = currrentFile.listFiles();
			LoggerUtils.i(TAG, "getFileFromDir currrentFile : " + currrentFile );
			
			// listFiles returns null when scanPath is a plain file or cannot be read, so a file
			// passed in directly is skipped rather than added.
			if (files == null) {
				LoggerUtils.i(TAG, "getFileFromDir currrentFile : " + currrentFile + " ;files == null ");

				continue;
			}else{
				LoggerUtils.i(TAG, "getFileFromDir currrentFile : " + currrentFile + " ;files lenth : " + files.length);
			}
	
			// 循环
			for (File file : files) {
				// 如果文件不存在
				if (file.exists() == false) {
					continue;
				}
				// 判断是否是文件夹
				if (file.isDirectory()) {
					// Subdirectories are walked by a recursive call with a one-element list, which
					// flattens every nested file into pathList; listFiles gives no sorted order,
					// so the result order depends on the file system.
					ArrayList tempList = new ArrayList();
					tempList.add(file.getAbsolutePath());
					pathList.addAll(getFileFromDir(tempList));
				} else if (file.isFile()) {
					pathList.add(file.getAbsolutePath());
				}
			}
		}
		LoggerUtils.i(TAG, "getFileFromDir tatal size : " + pathList.size());
		return pathList;
	}
	
	
	public static void write2File(Context ctx, String cacheName, String result)  {
		File file = new File(ctx.getCacheDir()+ File.separator +cacheName);

		FileWriter fileWriter = null;
		try {
			// The true flag appends, so repeated calls with one cacheName pile up text in the app
			// cache directory with no separator added between calls.
			fileWriter = new FileWriter(file,true);
			fileWriter.write(result);
			fileWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fileWriter != null){
		
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public static boolean isContainSystemAppByPaths(Context ctx, List path) {
		boolean isHasSystem = false;
		// 检测是否存在系统应用程序
		if (path == null || path.size() == 0) {
			return isHasSystem;
		}

		try {
			int flags = PackageManager.GET_ACTIVITIES;

			PackageManager pm = ctx.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(flags);
			for (String str : (List<String>) path) {
				// Paths not ending in ".apk" are skipped, and each remaining one is compared
				// exactly with every installed package's sourceDir.
				if (!str.endsWith(".apk") || packages == null) {
					continue;
				}
				for (PackageInfo packageInfo : packages) {
					if (packageInfo.applicationInfo.sourceDir.equals(str)) {
						if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
							LoggerUtils.i(TAG, "isContainSystemApp true, path : " + str + " ; sourceDir : "
									+ packageInfo.applicationInfo.sourceDir);
							isHasSystem = true;
							// This break leaves only the package loop; the outer loop keeps
							// checking the remaining paths even though the answer is already true.
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// A failed package query is reported as true, as if a system app were present.
			isHasSystem = true;
			LoggerUtils.v(TAG, "isContainSystemAppByPaths getSystemApp runtime exception");
			if (ScanConfig.debugMode) {
				e.printStackTrace();
			}
		}
		return isHasSystem;
	}
	
	
	public static boolean isContainSystemAppByPkgNames(Context ctx, List pkgnames) {
		boolean isHasSystem = false;
		// 检测是否存在系统应用程序
		PackageInfo packages = null;
		PackageManager localPackageManager = ctx.getPackageManager(); 
		for (String str : (List<String>) pkgnames) {
			try {
				// A name that is not installed throws and is skipped; GET_UNINSTALLED_PACKAGES
				// also finds packages removed but with their data kept.
				packages = localPackageManager.getPackageInfo(str,
						PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (Exception e) {
				if (ScanConfig.debugMode) {
					e.printStackTrace();
				}
				continue;
			}

			if(packages == null){
				continue;
			}
			// The first package carrying FLAG_SYSTEM ends the loop with true.
			if ((packages.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				LoggerUtils.i(TAG, "isContainSystemAppByPkgNames true, path : " + packages.applicationInfo.sourceDir );
				isHasSystem = true;
				break;
			}
		}
		return isHasSystem;
	}
	
	
	/***
	 * 获得系统应用APK地址
	 */
	public static List getSystemAppsPaths(Context ctx) {
		// 系统应用程序apkpath
		List<String> totalSysApps = new ArrayList();

		try {
			PackageManager pm = ctx.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
			for (PackageInfo packageInfo : packages) {

				// sourceDir is the base APK path, the same form isContainSystemAppByPaths compares
				// against.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					totalSysApps.add(packageInfo.applicationInfo.sourceDir);
				}
			}
			LoggerUtils.i(TAG, " add system apps to scan path list size : " + totalSysApps.size() + " ; "
					+ totalSysApps.toString());
		} catch (Exception e) {
			// On failure the method returns whatever was collected before the exception, possibly
			// an empty list.
			LoggerUtils.v(TAG, "getSystemAppsPaths throw Exception sysApps clear");
			if (ScanConfig.debugMode) {
				e.printStackTrace();
			}
		}

		return totalSysApps;
	}
	
	public static List getSystemAppsPkgNames(Context ctx) {
		// 系统应用程序包名
		List<String> totalSysApps = new ArrayList();

		try {
			PackageManager pm = ctx.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
			for (PackageInfo packageInfo : packages) {

				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					totalSysApps.add(packageInfo.packageName);
				}
			}
			LoggerUtils.i(TAG, " add system apps to scan pkgnames list size : " + totalSysApps.size() + " ; "
					+ totalSysApps.toString());
		} catch (Exception e) {
			LoggerUtils.i(TAG, " add system apps to scan pkgnames list throw Exception");
			if (ScanConfig.debugMode) {
				e.printStackTrace();
			}
		}

		return totalSysApps;
	}

	
}
