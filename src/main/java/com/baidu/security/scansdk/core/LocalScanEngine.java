/*
 * Wraps the native ACS scanner as a process-wide singleton that scans single files synchronously
 * and runs queued tasks on a background thread. The field state moves from 2 to 0 in initialize,
 * to 1 while a scan thread drains mTasks, and back to 2 only through releaseAcs. Callers must call
 * initialize before scanning; scanTask, scanAFile and the cancel calls return a distinct code when
 * the engine is released. A release requested mid-scan is recorded in mNeedReleaseAfterScan and
 * carried out by the scan thread once the queue empties, after which each registered listener is
 * notified once and dropped.
 */
package com.baidu.security.scansdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.baidu.security.acs.AcsNative;
import com.baidu.security.acs.ThreatInfo;
import com.baidu.security.samplewanted.common.LoggerUtils;
import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.MD5Util;
import com.baidu.security.scansdk.config.ScanConfig;
import com.baidu.security.scansdk.db.LocalScanCache;
import com.baidu.security.scansdk.localscan.IScanEngine;
import com.baidu.security.scansdk.localscan.LocalScanLibUtil;
import com.baidu.security.scansdk.localscan.ScanEngineReleaseListener;
import com.baidu.security.scansdk.localscan.Task;
import com.baidu.security.scansdk.model.AppInfo;
import com.baidu.security.scansdk.model.FileScanResult;
import com.baidu.security.scansdk.model.FileScanResultThreatInfo;
import com.baidu.security.scansdk.pref.LocalConfigStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan implement class which call acs native library to do scanning
 *
 */

public class LocalScanEngine implements IScanEngine{

	// 0: 空闲, 1: 扫描中, 2: 未初始化/已释放
	public int state = 2;

	public static final String TAG = "avscan";

	private Context mContext;
	private AcsNative mAcs;
	private PackageManager mPm;
	private Task currentTask;
	private static LocalScanEngine instance;

	/**
	 * Pending tasks, kept sorted by Task's natural order; the scan thread always works on the
	 * element at index 0, and its loop ends only when tasks leave this list.
	 */
	private List mTasks = new ArrayList();
	/**
	 * Set by release while the engine is live; it blocks new tasks and makes initialize return 1
	 * until releaseAcs clears it.
	 */
	private boolean mNeedReleaseAfterScan = false;
	private String mScanningLibVersionName;

	/**
	 * Listeners passed to release, each called once by releaseAcs and then cleared.
	 */
	private Vector mReleaseListeners = new Vector();

	private List hidedSystemList = new ArrayList<>();

	private boolean isHideSysSet = false;// 是否已设置待隐藏的系统app列表


	private LocalScanEngine(Context context) {
		// Only the application context is kept, since the singleton outlives whoever first created
		// it.
		mContext = context.getApplicationContext();
		mAcs = new AcsNative(mContext);
		mPm = mContext.getPackageManager();
	};

	/**
	 * Only the first call stores the filter mode; once the pre-scan flag is set in
	 * LocalConfigStore, later calls change nothing.
	 */
	public void setPreScanFilter(int preScanFilter){
		LocalConfigStore store = new LocalConfigStore(mContext);
		if(!store.isPreScanFlag()) {
			store.setScanFilterMode(preScanFilter);
			store.setPreScanFlag(true);
		}
	}

	/**
	 * Synchronized so concurrent first calls create a single engine; later calls ignore their
	 * context argument.
	 */
	public synchronized static LocalScanEngine getInstance(Context context){
		if(instance == null){
			instance = new LocalScanEngine(context);
		}
		return instance;
	}

	/**
	 * 获取当前待隐藏的app列表
	 * @return
     */
	public List getHidedSysList() {
		// Reading the list also clears the flag, so isCloudHideSysSet returns false until
		// setHidedSysList or setIsCloudHideSysSet(true) is called again.
		isHideSysSet = false;
		return hidedSystemList;
	}

	public void setHidedSysList(List pkgs) {
		isHideSysSet = true;
		hidedSystemList.clear();
		hidedSystemList = pkgs;
	}

	public void setIsCloudHideSysSet(boolean tmp) {
		isHideSysSet = tmp;
	}

	public boolean isCloudHideSysSet() {
		return isHideSysSet;
	}

	/**
	 * Returns 2 if already initialized, 1 if a release is pending, 3 when the SDK was never set up
	 * or a native step fails, 4 when the signature database cannot be loaded, and 0 on success;
	 * state becomes 0 only on the success path.
	 */
	public synchronized int initialize() {
		if (state != 2 && !mNeedReleaseAfterScan) {
			return 2;
		} else if (state != 2 && mNeedReleaseAfterScan) {
			return 1;
		} else {
			LocalConfigStore store = new LocalConfigStore(mContext);
			//没有正常初始化或者不曾初始化过
			if(AcsNative.sIsInitFail || !store.isSdkAlreadyInit()){
				if (CommonConst.DEBUG) {
					new StringBuilder(" initialize ").append(" AcsNative.sIsInitFail : ")
							.append(AcsNative.sIsInitFail).append(" ; ")
							.append("!pref.getSDKInited() : ").append(!store.isSdkAlreadyInit());
					}
					return 3;
			}

			// 引擎版本不是5.4.0或者当前的库目录为空时重新初始化本地库
			if(!"5.4.0".equals(store.getEngineVersionName()) || TextUtils.isEmpty(LocalScanLibUtil.getCurrentLibraryPath(mContext))){
				LocalScanLibUtil.initLocalScanLibrary(mContext);
			}
			LocalScanCache cache = LocalScanCache.getInstance(mContext);
			File cacheDir = new File(mContext.getCacheDir().getAbsolutePath());
			if (!cacheDir.isDirectory()) {
				return 3;
			}
			// Entries whose names contain acs-temp-dex are deleted from the cache directory before
			// the native engine is initialized there.
			File[] files = cacheDir.listFiles();
			for (File f : files) {
				if (f.getName().contains("acs-temp-dex")) {
					f.delete();
				}
			}
			if (mAcs.acsInitialize(cacheDir.getAbsolutePath()) != 0) {
				return 3;
			}

			// Each failure after acsInitialize releases the native engine before returning, so
			// state stays 2 and no native instance is left behind.
			if (mAcs.acsSetMode(store.getScanMode()) != 0) {
				try {
					mAcs.acsRelease();
				} catch (UnsatisfiedLinkError e) {
					e.printStackTrace();
				}
				return 3;
			}

			if (mAcs.acsSetFilter(7) != 0) {
				try {
					mAcs.acsRelease();
				} catch (UnsatisfiedLinkError e) {
					e.printStackTrace();
				}
				return 3;
			}

			if (mAcs.acsUpdateDatabase(store.getLocalLibPath()) != 0) {
				try {
					mAcs.acsRelease();
				} catch (UnsatisfiedLinkError e) {
					e.printStackTrace();
				}
				return 4;
			}
			// initialize threat level
			FileScanResultThreatInfo.init();

			//cache是否需要重新创建？
			if(!store.getLocalLibVersion().equals(store.getLastInitLocalLibVersion())) {
				// A library version that differs from the one recorded at the last initialize, for
				// example after requestUpdate writes -2, rebuilds the scan cache tables and then
				// records the new version.
				cache.recreateTables();
				store.setLastInitLocalLibVersion(store.getLocalLibVersion());
			}

			// The version name captured here is reported as sig_id by scanAFile.
			this.mScanningLibVersionName = store.getLocalLibVersionName();
			state = 0;

			LoggerUtils.i(TAG, "localscan engine initialize acs version : "
					+ mAcs.acsVersion());

			return 0;
		}
	}

	/**
	 * If release is requested when a scan task is running, here we do real
	 * release after the scan finishes.
	 */
	private synchronized boolean releaseAcs() {
		boolean rc = false;
		// For Double-Check
		if (!mNeedReleaseAfterScan) {
			return rc;
		}
		if (mAcs != null) {
			// Release happens only while idle; if a scan is running, the scan thread calls this
			// again after setting state to 0. Returns true only when the native engine was
			// actually released.
			if (state == 0) {
				try {
					mAcs.acsRelease();
					state = 2;
					mNeedReleaseAfterScan = false;
					// Listeners run while the engine lock is held, after state is already 2.
					for (ScanEngineReleaseListener listener : (Vector<ScanEngineReleaseListener>) mReleaseListeners) {
						listener.onRelease();
					}
					mReleaseListeners.clear();
					rc = true;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		return rc;
	}

	/**
	 * Returns false only when already released. Otherwise the release is recorded and the listener
	 * registered; an idle engine releases at once, a scanning engine with pauseToRelease cancels
	 * its queue so the scan thread ends and releases, and without it the release waits until the
	 * queued tasks finish.
	 */
	public synchronized boolean release(boolean pauseToRelease,
			ScanEngineReleaseListener listener) {
		boolean rc = true;
		if (state == 2) {
			// Already released
			rc = false;
		} else {
			// Release will happen after all tasks end
			mNeedReleaseAfterScan = true;
			mReleaseListeners.add(listener);
			if (state == 0) {
				releaseAcs();
			} else if (state == 1 && pauseToRelease) {
				cancelAllTask();
			}
		}
		return rc;
	}

	/**
	 * Runs synchronously under the engine lock, so it waits for any other synchronized call.
	 * Status 2 means a null or missing path and 3 a released engine; otherwise it is 1 when the
	 * native scan reports any threat and 0 when it reports none or throws.
	 */
	public synchronized FileScanResult scanAFile(String path, String magicMd5) {
		FileScanResult result = null;
		if (path != null && (new File(path)).exists()) {
			if (state == 2) {
				result = new FileScanResult(path, 3,
						null);
			} else {

				ThreatInfo[] threats = null;

				try {
					threats = mAcs.acsScan(path);
				} catch (UnsatisfiedLinkError e) {
					e.printStackTrace();
				}
				// Highest rating among the threats, starting at 1: ratings 2 and 4 give 4, and an
				// empty array leaves 1.
				int threatLevel = 1;
				if (threats != null) {
					for (ThreatInfo threat : threats) {
						if (threat.rating > threatLevel) {
							threatLevel = threat.rating;
						}
					}
				}
				JSONObject extraObj = null;
				// Extra report data is built only when magicMd5 is non-empty; otherwise the result
				// carries null extras.
				if (!TextUtils.isEmpty(magicMd5)) {
					try {
						extraObj = new JSONObject();
						extraObj.put("sig_id", mScanningLibVersionName);
						if (threats == null) {
							extraObj.put("rating", "1");
						} else if (threatLevel == 4) {
							extraObj.put("rating", "4");
							extraObj.put("virus_name",
									buildVirusNameString(threats));
						} else if (threatLevel == 3) {
							extraObj.put("rating", "3");
							extraObj.put("virus_name",
									buildVirusNameString(threats));
						} else if (threatLevel == 2) {
							extraObj.put("rating", "2");
							extraObj.put("virus_name",
									buildVirusNameString(threats));
						} else {
							extraObj.put("rating", "1");
						}
						extraObj.put("magic_md5", magicMd5);
						// check apk info
						if (path.endsWith(".apk")) {
							extraObj.put("type", AppInfo.TYPE_APK);
							PackageInfo info = mPm.getPackageArchiveInfo(path,
									PackageManager.GET_ACTIVITIES);
							if (info != null) {
								try {
									extraObj.put("label", info.applicationInfo
											.loadLabel(mPm).toString());
									extraObj.put("pkgname", info.packageName
											+ "");
									extraObj.put("vcode",
											info.versionCode + "");
									extraObj.put("path", path);
									extraObj.put("apkmd5",
											MD5Util.getMD5(new File(path)));
									AcsNative acsNative = new AcsNative(mContext);
									extraObj.put("sha1",acsNative.acsGetApkSignSha1(path));
									// Looking the package name up among installed packages decides
									// the sub type; if it is not installed, NameNotFoundException
									// marks it as an apk on storage.
									ApplicationInfo appInfo = mPm
											.getPackageInfo(info.packageName,
													0).applicationInfo;
									if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
										extraObj.put("sub_type",
												AppInfo.SUBTYPE_SYSTEM_APP);
									} else {
										extraObj.put("sub_type",
												AppInfo.SUBTYPE_USER_APP);
									}
								} catch (NameNotFoundException e) {
									// not installed
									extraObj.put("sub_type",
											AppInfo.SUBTYPE_SDCARD_APK);
								} catch(Throwable t) {
									//SDK do not crash main app if one file can not be scanned
									if (ScanConfig.debugMode) {
										t.printStackTrace();
									}
								}
							}
						} else {
							extraObj.put("type", AppInfo.TYPE_FILE);
							extraObj.put("sub_type", "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// return result
				if (threats == null || threats.length == 0) {
					result = new FileScanResult(path,
							0, extraObj);
				} else {
					result = new FileScanResult(path,
							1, threats, extraObj);
				}
			}
		} else {
			result = new FileScanResult(path, 2,
					null);
		}

		return result;
	}

	/**
	 * Returns 4 for null, 1 when released, 3 when a release is pending, 2 when the task is already
	 * queued, and 0 when queued. A new thread is started only when idle; while scanning, the
	 * running thread reaches the new task through the sorted list.
	 */
	public synchronized int scanTask(Task task) {
		int rc = 2;
		if (task == null) {
			rc = 4;
		} else if (state == 2) {
			rc = 1;
		} else if (mNeedReleaseAfterScan) {
			rc = 3;
		} else if (mTasks.contains(task)) {
			rc = 2;
		} else {
			mTasks.add(task);
			// Do scan
			Collections.sort(mTasks);
			if (state == 0) {
				startScan();
			}
			rc = 0;
		}
		return rc;
	}

	/**
	 * Returns 1 when released, 0 when the task was queued and has now been cancelled, and 2 when
	 * it was not in the queue.
	 */
	public synchronized int cancelTask(Task task) {
		int rc = 2;
		if (state == 2) {
			return 1;
		} else {
			if (mTasks.remove(task)) {
				task.cancel();
				rc = 0;
			}
		}
		return rc;
	}

	public synchronized boolean cancelAllTask() {
		boolean rc = false;
		if (state != 1) {
			return rc;
		}

		// Acts only while scanning, returning false otherwise. The queue is swapped for a fresh
		// list, so the scan thread finds it empty on its next check and ends; only the old tasks
		// are cancelled.
		List tasks = mTasks;

		mTasks = new ArrayList();

		for (Task task : (List<Task>) tasks) {
			task.cancel();
		}
		tasks.clear();
		rc = true;
		return rc;
	}

	/**
	 * Removing a finished task is what lets the scan loop move on to the next one or end.
	 */
	public synchronized void finishTask(Task task) {
		mTasks.remove(task);
	}

	/**
	 * Called with the engine lock held, both from scanTask and from the scan thread's closing
	 * block.
	 */
	private void startScan() {
		if (mTasks != null && mTasks.size() > 0) {
			// State is set to 1 before the new thread starts, so the engine never reports idle
			// while a scan thread is pending.
			state = 1;
			Thread scanThread = new Thread(new Runnable() {

				public void run() {
					Task prevTask = null;
					// Each pass rereads mTasks and runs one step of the head task; when the head
					// changes, the previous task is paused and the new one resumed before its next
					// step.
					while (mTasks != null && mTasks.size() > 0) {
						prevTask = currentTask;
						try {
							currentTask = (Task) mTasks.get(0);
						} catch (Exception e) {
							break;
						}
						if (prevTask != null && prevTask != currentTask) {
							prevTask.checkPause();
							if (currentTask != null) {
								currentTask.checkContinue();
							}
						}
						if (currentTask != null) {
							currentTask.scanNext();
						}
					}
					// State returns to 0 before startScan, so an empty queue leaves the engine
					// idle, while a non-empty one sets it back to 1, in which case the releaseAcs
					// call below does nothing.
					synchronized (LocalScanEngine.this) {
						state = 0;
						currentTask = null;
						// Tasks added after the loop ended are picked up by a new scan thread.
						startScan();
					}
					if (mNeedReleaseAfterScan) {
						releaseAcs();
					}
				}
			});
			scanThread.start();
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * Collects only non-empty threat names; names A and an empty name give ["A"].
	 */
	private static JSONArray buildVirusNameString(ThreatInfo[] threats) {
		JSONArray arr = new JSONArray();
		for (ThreatInfo threat : threats) {
			if (!TextUtils.isEmpty(threat.name)) {
				arr.put(threat.name);
			}
		}
		return arr;
	}

}
