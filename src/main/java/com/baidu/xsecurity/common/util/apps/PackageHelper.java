/*
 * Builds package lists and AppInfo2 snapshots from the platform package manager. The static
 * listing asks the package manager first. If that throws, it parses the output of the pm shell
 * command and looks each package up again with the same flags. Instance methods use the stored
 * context to turn a PackageInfo into an AppInfo2, with or without its icon.
 */
package com.baidu.xsecurity.common.util.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.xsecurity.common.util.log.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class PackageHelper
{
	public Context context;
	public PackageManager packageManager;

	public PackageHelper(Context context)
	{
		this.context = context;
		packageManager = context.getPackageManager();
	}

	/**
	 * Returns the package manager's list directly when that call succeeds. The fallback list may
	 * be partial, since the first failing lookup ends the loop, and it is empty if the command
	 * cannot run.
	 */
	public static List listInstalledPackages(PackageManager pm, int flags)
	{
		List list;
		try
		{
			list = pm.getInstalledPackages(flags);
			return list;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// 获取失败时退回到 pm 命令逐个查询
		list = new ArrayList();
		BufferedReader reader = null;
		try
		{
			Process p = Runtime.getRuntime().exec("pm list packages");
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Lines look like package:a.b, so the text after the first colon is the name. A
				// line without a colon is taken whole, because indexOf gives -1 and the substring
				// starts at 0.
				String packageName = line.substring(line.indexOf(':') + 1);
				PackageInfo info = pm.getPackageInfo(packageName, flags);
				list.add(info);
			}
			// Waits for the command to exit once all of its output has been read.
			p.waitFor();
			p.destroy();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		finally
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
			}
		}
		return list;
	}

	public static List listInstalledPackages(Context context)
	{
		// Flags 0 means signatures and uninstalled packages are not requested.
		return listInstalledPackages(context.getPackageManager(), 0);
	}

	/**
	 * For an unknown package, returns an empty AppInfo2 with a null label and package name rather
	 * than null.
	 */
	public final AppInfo2 getAppInfo(String packageName)
	{
		AppInfo2 appInfo2;
		PackageManager packageManager;
		PackageInfo packageInfo;

		appInfo2 = new AppInfo2();
		packageManager = context.getPackageManager();
		try
		{
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			appInfo2 = toAppInfo(packageInfo, true);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DebugLog.warn();
			e.printStackTrace();
		}
		return appInfo2;
	}

	public final AppInfo2 getAppInfoWithoutIcon(String packageName)
	{
		AppInfo2 appInfo2;
		PackageManager packageManager;
		PackageInfo packageInfo;

		appInfo2 = new AppInfo2();
		packageManager = context.getPackageManager();
		try
		{
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			appInfo2 = toAppInfo(packageInfo, false);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DebugLog.warn();
			e.printStackTrace();
		}
		return appInfo2;
	}

	public static boolean isSystemApp(PackageInfo pInfo)
	{
		// FLAG_SYSTEM is bit 0, so the masked value equals 1 exactly when the flag is set.
		return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
	}

	public final AppInfo2 toAppInfo(PackageInfo packageInfo, boolean withIcon)
	{
		AppInfo2 appInfo2 = new AppInfo2();
		PackageManager packageManager = context.getPackageManager();
		appInfo2.label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
		appInfo2.packageName = packageInfo.packageName;
		appInfo2.versionName = packageInfo.versionName;
		appInfo2.versionCode = packageInfo.versionCode;
		appInfo2.installTime = packageInfo.firstInstallTime;
		String publicSourceDir = packageInfo.applicationInfo.sourceDir;
		if (publicSourceDir == null)
		{
			publicSourceDir = "/data/app/" + packageInfo.packageName + "-fix.apk";
		}
		// installTime ends up as this file's modification time; File.lastModified returns 0 when
		// the file does not exist.
		File f = new File(publicSourceDir);
		appInfo2.installTime = f.lastModified();
		if (withIcon)
		{
			// The icon is held softly and may later be gone; see AppInfo2.getIcon.
			appInfo2.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
		}
		return appInfo2;
	}
}
