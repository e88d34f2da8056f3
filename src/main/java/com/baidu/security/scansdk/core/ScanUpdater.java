/*
 * Maintains the local virus library: it installs the bundled init.tgs as the starting library,
 * asks the cloud engine for updates, schedules periodic upgrades, and reads version values from
 * LocalConfigStore. The version fields it writes are the ones LocalScanEngine.initialize compares
 * to decide whether to rebuild its scan cache.
 */
package com.baidu.security.scansdk.core;

import android.content.Context;
import android.content.res.AssetManager;

import com.baidu.security.scansdk.common.AlarmUtil;
import com.baidu.security.scansdk.network.engine.CloudScanEngine2;
import com.baidu.security.scansdk.pref.LocalConfigStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class contains api for local data maintaince operation.
 *
 */

public class ScanUpdater {
	/**
	 * 把assets中的init.tgs复制到files目录下，作为初始化文件
	 *
	 * @param context
	 * @return 复制是否成功
	 */
	public static synchronized boolean installInitFile(Context context) {

		// The library path is stored only after the whole asset has been copied, and the version
		// and name only while result stays true, so a failed copy leaves the stored settings
		// unchanged.
		boolean result = true;
		try {
			LocalConfigStore store = new LocalConfigStore(context);
			AssetManager assetManager = context.getAssets();
			InputStream is = null;
			FileOutputStream fos = null;
			File file = new File(context.getFilesDir(), "init.tgs");

			try {
				is = assetManager.open("init.tgs");
				fos = new FileOutputStream(file);
				int b;
				byte[] buffer = new byte[1024];

				// Copies in 1024-byte chunks; read returns the count actually filled, so only
				// those bytes are written.
				while ((b = is.read(buffer)) != -1) {
					fos.write(buffer, 0, b);
				}

				// 本地库位置路径更新
				store.setLocalLibPath(file.getAbsolutePath());

			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ioE) {
						ioE.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ioE) {
						ioE.printStackTrace();
					}
				}
			}

			if (result) {
				// 本地库版本更新
				store.setLocalLibVersion("4");
				// 本地库版本名更新
				store.setLocalLibVersionName("20151020005");
			}
		}catch (NullPointerException e){
			// A NullPointerException from any step also yields false.
			result = false;
		}
		return result;

	}

	/**
	 * Returns the cloud engine's code unchanged. A forced update that returns 1 also writes -2 as
	 * the last initialized version, so the next initialize sees a mismatch and recreates its cache
	 * tables.
	 */
	public static synchronized int requestUpdate(Context context,
			Boolean isForceUpgrade, boolean isWifiOnly) {
		CloudScanEngine2 cloud = new CloudScanEngine2(context, null);
		int rc = cloud.updateLocalLibrary(isForceUpgrade.booleanValue(),
				isWifiOnly);
		// 执行force之后需要重新建表，强制锁定下版本
		if (isForceUpgrade.booleanValue()
				&& rc == 1) {
			LocalConfigStore store = new LocalConfigStore(context);
			store.setLastInitLocalLibVersion("-2");
		}
		return rc;
	}

	/**
	 * Asks the cloud engine whether a library update is ready.
	 */
	public static synchronized boolean isServiceReady(Context context) {
		CloudScanEngine2 cloud = new CloudScanEngine2(context, null);
		return cloud.hasLibraryUpdate();
	}

	public static String getLibraryVersion(Context context) {
		return (new LocalConfigStore(context)).getLocalLibVersionName();
	}

	public static String getDataVersion(Context context) {
		return (new LocalConfigStore(context)).getLocalLibPath();
	}

	/**
	 * Set upgrade job schedule, which require time interval.
	 *
	 * 若intervalDays小于等于0 ， 则取消自动升级
	 */
	public static synchronized void setUpgradeInterval(Context context,
			int intervalDays) {
		// cancel the previous alarm
		AlarmUtil.cancelUpgradeAlarm(context);
		// put the interval into shared preference
		if (intervalDays > 0) {
			(new LocalConfigStore(context)).setUpdateFrequency(intervalDays);
			// set a new alarm
			AlarmUtil.setUpgradeAlarm(context, false, intervalDays);
		} else {
			(new LocalConfigStore(context)).setUpdateFrequency(0);
		}

	}

	/**
	 * Compares the library version with the last initialized one as integers; 4 against -2 gives
	 * true. If the first parse fails, both stay 0 and the result is false; if only the second
	 * fails, server stays 0.
	 */
	public static boolean hasNewerVersion(Context context) {
		boolean rc = false;
		LocalConfigStore store = new LocalConfigStore(context);
		int local = 0;
		int server = 0;
		try {
			local = Integer.parseInt(store.getLocalLibVersion());
			server = Integer.parseInt(store.getLastInitLocalLibVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
		rc = local > server;
		return rc;
	}
}
