/*
 * Runs virus scans over a list of file paths or installed package names, combining a cloud lookup
 * with a local engine, and reports the outcome through a CloudScanCallback. A scan call checks SDK
 * state and input, then turns each entry into an AppInfo holding hash, signature, package, version
 * and subtype. It splits entries with a hash from those without, and feeds the hashed ones in
 * fixed-size batches through a result cache and then CloudScanEngine2's cloud or local scan.
 * Results are merged with the unhashed entries, may have system apps removed, and are converted to
 * FileScanResult, filtered, posted and returned. Progress and outcome go out as Handler messages
 * on the main thread; cancellation uses the static CommonConst.CANCEL flag, which is checked
 * between steps.
 */
package com.baidu.security.scansdk.cloudscan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.security.acs.AcsNative;
import com.baidu.security.samplewanted.SampleWantedManager;
import com.baidu.security.samplewanted.common.FileTools;
import com.baidu.security.samplewanted.common.LoggerUtils;
import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.MD5Util;
import com.baidu.security.scansdk.config.ScanConfig;
import com.baidu.security.scansdk.core.LocalScanEngine;
import com.baidu.security.scansdk.db.CloudScanCache;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.PrivacyType;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.Risk;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.RiskGrade;
import com.baidu.security.scansdk.localscan.Task;
import com.baidu.security.scansdk.model.AppInfo;
import com.baidu.security.scansdk.model.FileScanResult;
import com.baidu.security.scansdk.model.FileScanResultThreatInfo;
import com.baidu.security.scansdk.model.ThreatDes;
import com.baidu.security.scansdk.network.engine.CloudScanEngine2;
import com.baidu.security.scansdk.pref.LocalConfigStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudScanEngine {
    // 云扫描类型
    public static final int SCAN_TYPE_APP_INSTALL = 1; // 仅云查
    public static final int SCAN_TYPE_FAST = 2; // 仅本地引擎
    // 双引擎扫描
    public static final int SCAN_TYPE_WHOLE = 3;
    // 默认扫描值为0
    public static final int SCAN_TYPE_DEFULT = 0;
    private static final String TAG = "avscan";
    private CloudScanEngine2 mEngine;
    private Context mContext;
    private Handler mHandler;
    private LocalConfigStore pref;
    /**
     * Holds a copy of the caller's list and is replaced on each scan call. The prepare methods
     * append system entries to this same list, so after preparation its size counts them too.
     */
    private List innerScanList;

    /**
     * Batch size for segmentScan. setSegmentScanNum keeps it positive, because segmentScan divides
     * by it.
     */
    private int mSegmentScanNum = 50;

    private CloudScanCallback mCallBack;

    private boolean isContainSystemApp = false; // 扫描传入的list中，是否包含系统级软件

    /**
     * Rebuilt during the system-app removal step in segmentScan and then handed to
     * LocalScanEngine.setHidedSysList.
     */
    private List unKnownSysPaths = new ArrayList(); // 这次扫描，未知结果的系统文件
    /**
     * Filled from FileTools when the scanRegion setting asks for system apps. The batch progress
     * logic treats the last addedSysList.size() positions of a scan list as these entries.
     */
    private List addedSysList = new ArrayList(); // 这次扫描，新加入的系统文件

    /**
     * Set from the scanRegion bitmask: bit 1 gives false, and bit 2 alone gives true. It also
     * decides which total goes in the start message.
     */
    private boolean isScanRegineDisPlay = false; // false 系统软件扫描结果不显示给前端。true, 表示系统软件扫描结果也要显示给前端

    /**
     * Uses a new LocalConfigStore on each call instead of the pref field, and is read once per
     * scan when no type string is given.
     */
    private int getCloudScanType() {
        return new LocalConfigStore(mContext).getCloudScanType();
    }

    /**
     * Keeps the application context, not ctx itself. The Handler is bound to the main looper, so
     * callbacks run on the main thread whichever thread calls scan. mEngine is given the same
     * Handler, so it can post these message codes as well.
     */
    public CloudScanEngine(Context ctx, CloudScanCallback cb) {
        this.mContext = ctx.getApplicationContext();
        this.mCallBack = cb;
        this.innerScanList = new ArrayList();
        this.pref = new LocalConfigStore(this.mContext);
        this.mHandler = new Handler(this.mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (CloudScanEngine.this.mCallBack != null) {
                    // Message codes: 0 is start, with the total in arg1; 1 is finish with status 1
                    // and the error code in arg1; 2 is finish with status 2 and the code in arg1,
                    // which is 1007 after a cancel; 3 is finish with the result list and code 200;
                    // 4 is progress from index arg1 to arg2. obj is read only for code 3.
                    switch (msg.what) {
                        case 0:
                            CloudScanEngine.this.mCallBack.onStart(msg.arg1);
                            break;
                        case 1:
                            CloudScanEngine.this.mCallBack.onFinish(1, null, msg.arg1);
                            break;
                        case 2:
                            CloudScanEngine.this.mCallBack.onFinish(2, null, msg.arg1);
                            break;
                        case 3:
                            CloudScanEngine.this.mCallBack.onFinish(3, (List) msg.obj, 200);
                            break;
                        case 4:
                            CloudScanEngine.this.mCallBack.onProgress(msg.arg1, msg.arg2);
                    }
                }
            }
        };
        this.mEngine = new CloudScanEngine2(this.mContext, this.mHandler);

    }

    /**
     * Goes through the int overload of ratingToEnum, so any appLevel other than 1 to 4 counts as
     * unknown, for example 0 or 5.
     */
    private boolean fileResultIsUnknow(AppInfo info) {
        RiskGrade grade = ratingToEnum(info.appLevel);
        if (grade == RiskGrade.UNKNOWN) {
            return true;
        }
        return false;
    }

    /**
     * Posts the message asynchronously and drops it when there is no handler. Callers never wait
     * for the callback before continuing.
     */
    private void sendMess(int what, int arg1, int arg2, Object obj) {
        if (this.mHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            this.mHandler.sendMessage(msg);
        }
    }

    public void setCallback(CloudScanCallback cb) {
        this.mCallBack = cb;
    }

    /**
     * Same as scan(list, true, scanType): the cache is used and there is no type string.
     */
    public List scan(List list, int scanType) {
        return scan(list, true, scanType);
    }

    /**
     * Runs synchronously. It returns the filtered FileScanResult list and also posts that list as
     * message 3. On error it posts message 1 with a code and returns null: 1008 when the SDK is
     * not initialised, 1000 for an empty list, 1002 when the first element is not a String, 1001
     * with no context, 1003 with no network. A cancel posts message 2 with 1007. Only the first
     * element's class is checked. A non-empty type string becomes the engine flag and stops system
     * paths from being added.
     */
    public List scan(List scanList, boolean isNeedCache, int scanType, String type) {
        innerScanList = new ArrayList();
        this.innerScanList.addAll(scanList);

        List list = null;
        if (!new LocalConfigStore(mContext).isSdkAlreadyInit()) {
            sendMess(1, 1008, 0, null);
        } else {
            // innerScanList was just created, so in practice only the emptiness test decides this
            // branch.
            if ((this.innerScanList != null) && (this.innerScanList.size() != 0)) {
                try {
                    if (this.innerScanList.get(0).getClass() != String.class) {
                        sendMess(1, 1002, 0, null);
                        return null;
                    }
                } catch (Exception ex) {
                    sendMess(1, 0, 0, ex.getMessage());
                    return null;
                }
                if (this.mContext == null) {
                    sendMess(1, 1001, 0, null);
                } else if (!CommonConst.isNetworkAvailable(this.mContext)) {
                    sendMess(1, 1003, 0, null);
                } else {
                    // Clears any cancel request left over from an earlier run before preparation
                    // starts checking the flag.
                    CommonConst.CANCEL = false;
                    List alreadyScanList = new ArrayList(); // 已获取到md5的文件list
                    List waitScanList = new ArrayList(); // 未获取到md5的文件list
                    try {
                        prepareScanList(this.innerScanList, alreadyScanList, waitScanList, type);
                        list = segmentScan(alreadyScanList, waitScanList, this.mSegmentScanNum, isNeedCache, scanType, type);
                    } catch (InterruptedException e) {
                        sendMess(2, 1007, 0, null);
                    }
                }
            } else {
                sendMess(1, 1000, 0, null);
            }
        }
        return list;
    }

    public List scan(List scanList, boolean isNeedCache, int scanType) {
        return scan(scanList, isNeedCache, scanType, null);
    }


    public List scan(List scanList, boolean isNeedCache) {
        return scan(scanList, isNeedCache, SCAN_TYPE_DEFULT);
    }

    public List fastScan(List scanList, int scanType) {
        return fastScan(scanList, true, scanType);
    }

    /**
     * Works like scan, but entries are package names resolved through PackageManager. No type
     * string is passed, so the engine flag always comes from LocalConfigStore and system apps can
     * be added whatever the caller intends.
     */
    public List fastScan(List scanList, boolean isNeedCache, int scanType) {
        innerScanList = new ArrayList();
        this.innerScanList.addAll(scanList);

        List list = null;
        if (!new LocalConfigStore(mContext).isSdkAlreadyInit()) {
            sendMess(1, 1008, 0, null);
        } else {
            if ((this.innerScanList != null) && (this.innerScanList.size() != 0)) {
                try {
                    if (this.innerScanList.get(0).getClass() != String.class) {
                        sendMess(1, 1002, 0, null);
                        return null;
                    }
                } catch (Exception ex) {
                    sendMess(1, 0, 0, ex.getMessage());
                    return null;
                }
                if (this.mContext == null) {
                    sendMess(1, 1001, 0, null);
                } else if (!CommonConst.isNetworkAvailable(this.mContext)) {
                    sendMess(1, 1003, 0, null);
                } else {
                    CommonConst.CANCEL = false;
                    List alreadyScanList = new ArrayList(); // 已获取到md5的文件list
                    List waitScanList = new ArrayList(); // 未获取到md5的文件list
                    try {
                        // prepare fast scan list
                        prepareFastScanList(this.innerScanList, alreadyScanList, waitScanList);
                        list = segmentScan(alreadyScanList, waitScanList, this.mSegmentScanNum, isNeedCache, scanType, null);
                    } catch (InterruptedException e) {
                        sendMess(2, 1007, 0, null);
                    }
                }
            } else {
                sendMess(1, 1000, 0, null);
            }
        }
        return list;
    }

    /**
     * prepare fast scan list
     *
     * @param packageNameList
     * @param alreadyScanList
     * @param waitScanList
     * @throws InterruptedException
     */
    void prepareFastScanList(List packageNameList, final List alreadyScanList, final List waitScanList) throws InterruptedException {
        // Snapshot taken before system package names are appended. It lets the start message count
        // only the caller's entries when system results are hidden.
        List originPackageNSList = new ArrayList();
        originPackageNSList.addAll(packageNameList);

        // If the caller already passed a system app, nothing is added. The system-app removal step
        // in segmentScan is then skipped as well.
        isContainSystemApp = FileTools.isContainSystemAppByPkgNames(mContext, packageNameList); // 扫描传入的list中，是否包含系统级软件
        if (isContainSystemApp) {
            LoggerUtils.i(TAG, " cloudscan, origin list has system app, do noting "); // 包含，则啥都不做
        } else { // 根据后台配置值，动态加入系统软件，添加后，直接走正常扫描流程
            isContainSystemApp = false;

            String scanRegion = pref.getScanRegion();
            LoggerUtils.i(TAG, " cloudscan, origin list not has system app, acording server config, scanRegion : " + scanRegion);
            try {
                if (!TextUtils.isEmpty(scanRegion)) {
                    // scanRegion is a bitmask string. "1" or "3" add all system packages with
                    // their results hidden, and "2" adds them with results shown. Other numbers
                    // add nothing, and text that fails to parse is caught below, which also adds
                    // nothing.
                    int scanRegionType = Integer.parseInt(scanRegion);
                    if (((scanRegionType & 1) != 0) || ((scanRegionType & 2) != 0)) {
                        LoggerUtils.i(TAG, " before add system apps, origin packageNameList size : " + packageNameList.size() + " ; " + packageNameList.toString());
                        addedSysList.clear();
                        // Replaces the field with the list from FileTools; the clear just above
                        // affects only the old list object.
                        addedSysList = FileTools.getSystemAppsPkgNames(mContext);
                        // 直接加入到原始list，走正常扫描流程
                        packageNameList.addAll(addedSysList);

                        if ((scanRegionType & 1) != 0) {
                            // 系统软件扫描结果，不显示给前端
                            isScanRegineDisPlay = false;
                        } else {
                            // 系统软件扫描结果，需要显示给前端
                            isScanRegineDisPlay = true;
                        }

                        LoggerUtils.i(TAG, " after add system apps, isScanRegineDisPlay : " + isScanRegineDisPlay + " ; origin packageNameList size : " +
                                packageNameList.size() + " ; " + packageNameList.toString());
                    }
                } else {
                    // 后台配置值为空，直接走正常流程，就不管系统软件
                    LoggerUtils.i(TAG, " cloudscan, origin list not has system app, server scanRegion is empty, do noting ");
                }
            } catch (Exception e) {
                if (ScanConfig.debugMode) {
                    e.printStackTrace();
                }
            }
        }

        // When called from fastScan, packageNameList is innerScanList, so innerScanList.size()
        // already includes the added system entries. For example, 10 caller packages plus 40
        // system ones report 50 when shown and 10 when hidden.
        if (isScanRegineDisPlay) {
            sendMess(0, innerScanList.size(), 0, null);
        } else {
            sendMess(0, originPackageNSList.size(), 0, null);
        }
        List maybeList = new ArrayList(); // 已处理过的包名，用于去重
        for (Iterator iter = packageNameList.iterator(); iter.hasNext(); ) {
            String srcPkgName = (String) iter.next();
            doCancelPot(); // 检查是否已取消扫描
            AppInfo info = new AppInfo();
            info.appPackName = srcPkgName;
            // An empty name skips dedupe and lookup and goes straight to the unhashed list.
            if (TextUtils.isEmpty(srcPkgName)) {
                waitScanList.add(info);
                continue;
            }
            // Later duplicates are dropped without notice, so the two output lists together can be
            // shorter than the input.
            if (maybeList.contains(srcPkgName)) {
                continue;
            } else {
                maybeList.add(srcPkgName);
            }

            // A cancel is passed on to the caller. Any other failure, such as a non-numeric
            // version from the native keys, drops the entry from both lists.
            try {
                prepareFastInfo(info);
            } catch (InterruptedException ie) {
                throw ie;
            } catch (Exception e) {
                continue;
            }
            if (ScanConfig.debugMode) {
                LoggerUtils.i(TAG, "Test AppInfo MD5:" + info);
            }

            // Only a null md5 sends an entry to waitScanList. prepareFastInfo writes an empty
            // string, not null, on a path or hash failure, so those entries still count as hashed
            // and go to the engines.
            if (info.md5 != null) {
                alreadyScanList.add(info);
            } else {
                waitScanList.add(info);
            }
        }
    }

    /**
     * Returns true if any of md5, signature, package name or path is empty, or if the version is
     * 0.
     */
    private boolean isAppInfoEmpty(AppInfo info) {
        if (TextUtils.isEmpty(info.md5) || TextUtils.isEmpty(info.sigSHA1)
                || TextUtils.isEmpty(info.appPackName) || TextUtils.isEmpty(info.apkPath) || (info.apkVersion == 0)) {
            if (ScanConfig.debugMode) {
                LoggerUtils.i(TAG, "存在空的值");
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * per prepared fast scan list appinfo
     *
     * @param info
     */
    private void prepareFastInfo(AppInfo info) throws InterruptedException {
        if (ScanConfig.debugMode) {
            LoggerUtils.i(TAG, "APPINFO : " + info);
        }
        // The type is always APK here, because the entry came from a package name.
        info.type = AppInfo.TYPE_APK;
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Path and system or user subtype come from the installed package. If the name is not
            // installed, the subtype becomes SDCARD_APK and this method does not set apkPath, but
            // the native key lookup below still runs.
            packageInfo = pm.getPackageInfo(info.appPackName, PackageManager.GET_ACTIVITIES);
            info.apkPath = packageInfo.applicationInfo.sourceDir;
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                info.subType = AppInfo.SUBTYPE_SYSTEM_APP;
            } else {
                info.subType = AppInfo.SUBTYPE_USER_APP;
            }
            File file = new File(info.apkPath);
            // A missing file, or a source path not ending in .apk, ends preparation with an empty
            // md5 and appLevel 0, which maps to UNKNOWN.
            if (!file.exists() || !file.isFile() || !file.getName().endsWith(".apk")) {
                info.md5 = "";
                info.from = " CLOUD_ERROR_APK_PATH ";
                info.appLevel = 0; // appLevel = 0 表示未知
                if (ScanConfig.debugMode) {
                    LoggerUtils.i(TAG, "文件不存在 ");
                }
                return;
            }
        } catch (NameNotFoundException e) {
            info.subType = AppInfo.SUBTYPE_SDCARD_APK;
            if (ScanConfig.debugMode) {
                e.printStackTrace();
            }
        }

        AcsNative acsNative = new AcsNative(mContext);
        // Index 0 is the signature SHA-1, index 1 the package name and index 2 the version. The
        // package name read from the file replaces the requested one. Integer.valueOf throws on a
        // non-numeric version, and the caller then skips the entry.
        String wlistStr[] = acsNative.acsGetApkWhiteListKeys(info.apkPath);

        if (null != wlistStr) {
            info.sigSHA1 = wlistStr[0];
            info.appPackName = wlistStr[1];
            info.apkVersion = Integer.valueOf(wlistStr[2]);

            // The cancel checks sit before and after the hash read, which is the slow step, so a
            // cancel request takes effect on either side of it.
            doCancelPot();

            String md5 = CommonConst.readApk(info.apkPath);
            if (ScanConfig.debugMode) {
                LoggerUtils.i(TAG, "prepareFastInfo sfMD5: " + md5);
            }
            doCancelPot();
            // A failed hash gives an empty md5 and returns early, but appLevel is not set here,
            // unlike the path-failure case above.
            if (TextUtils.isEmpty(md5)) {
                info.md5 = "";
                info.from = " CLOUD_ERROR_MD5_FAIL ";
                return;
            } else {
                info.md5 = md5;
            }
        } else {
            info.from = " CLOUD_ERROR_GET_WHITE_LIST_KEY_FAIL ";
        }
        if (CommonConst.DEBUG) {
            LoggerUtils.i(TAG, "prepareFastInfo:" + info.md5 + ":" + info.apkVersion);
        }
    }

    public void cancelScan() {
        this.mEngine.release();
    }

    /**
     * Returns null for a null or empty list, a missing context, a non-String first element, any
     * exception, or a failed cloud query. The lookup receives the original list, so repeated names
     * are queried exactly as given.
     */
    public List getThreatInfo(List list, boolean isNeedCache) {
        List list2 = null;
        if ((list == null) || (list.size() == 0) || (this.mContext == null)) {
            return null;
        }
        try {
            if (list.get(0).getClass() != String.class) {
                return null;
            }
            ArrayList uniqueNames = new ArrayList();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                String str = (String) iter.next();
                if (!uniqueNames.contains(str)) {
                    uniqueNames.add(str);
                }
            }
            list2 = getDescriptionByMalwareName(list, isNeedCache);
        } catch (Exception ex) {
            return null;
        }
        return list2;
    }

    public List getThreatInfo(List list) {
        return getThreatInfo(list, true);
    }

    public void setConnectTimeout(int timeout) {
        this.mEngine.setTimeout(timeout);
    }

    public void setReadTimeout(int timeout) {
        this.mEngine.setRetries(timeout);
    }

    /**
     * Converts minutes to milliseconds and stores the result in the static
     * CommonConst.CACHE_TIMEOUT, so it affects every instance. For example, 5 gives 300000, and 0
     * or any negative value becomes 1 minute, which is 60000.
     */
    public synchronized void setCacheTimeOut(int timeout) {
        if (timeout <= 0) {
            timeout = 1;
        }
        CommonConst.CACHE_TIMEOUT = 60000 * timeout;
    }

    public void clearAllCache() {
        CloudScanCache.getInstance(this.mContext).clearAll();
    }

    public void clearThreateCache() {
        CloudScanCache.getInstance(this.mContext).clearThreatInfo();
    }

    /**
     * A size of zero or less falls back to the default of 50, because segmentScan uses the size as
     * a divisor and modulus.
     */
    public void setSegmentScanNum(int scanNum) {
        if (scanNum <= 0) {
            scanNum = 50;
        }
        this.mSegmentScanNum = scanNum;
    }

    /**
     * Moves entries whose appLevel maps to UNKNOWN from file to out. Walking backwards lets
     * remove(i) run without shifting indexes not yet visited; out receives the entries in reverse
     * order.
     */
    private void filterListAllUnknow(List file, List out) {
        for (int i = file.size() - 1; i >= 0; i--) {
            AppInfo info = (AppInfo) file.get(i);
            if (fileResultIsUnknow(info)) {
                out.add(info);
                file.remove(i);
            }
        }
    }

    /**
     * 把结果未知的apk文件从 listToScan 移到 out
     *
     * @param listToScan 待过滤的list
     * @param out        结果未知的apk文件list
     */
    private void filterListAllFileType(List listToScan, List out) {
        // Moves only APK entries whose appLevel is exactly 0, in reverse order. Plain files and
        // other unknown levels stay in listToScan.
        for (int i = listToScan.size() - 1; i >= 0; i--) {
            AppInfo info = (AppInfo) listToScan.get(i);
            if (AppInfo.TYPE_APK.equals(info.type) && info.appLevel == 0) {
                listToScan.remove(info);
                out.add(info);
            }
        }
    }

    /**
     * Splits scanList into batches of perSize, runs each batch through scanApp and appends each
     * batch result to listAll. It returns only the last batch's list, or an empty list when
     * scanList is empty. A null from any batch stops the loop with null, while earlier batches
     * stay in listAll. Callers use the return value only to test for null.
     */
    private List segmentScan(List scanList, int perSize, boolean isNeedCache, List listAll, boolean isCloudScan, int cloudScanType, int scanType) {
        List list = new ArrayList();
        List temp = null;
        int size = scanList.size();

        for (int i = 0; i < size; i++) {
            // 每perSize个文件分成一组
            if (i % perSize == 0) {
                temp = new ArrayList();
            }

            temp.add(scanList.get(i));
            if ((i == (size - 1)) || (i % perSize == perSize - 1)) { // 一组已满或到达末尾，执行扫描
                int min;
                int max = i;

                // Worked bounds with perSize 50 and 120 entries: batches close at i 49 (min 0), at
                // i 99 (min 50), and at the tail i 119, where min is (119/50)*50 = 100.
                if (i % perSize == perSize - 1) {
                    if (i > (perSize - 1)) {
                        min = i - perSize + 1;
                    } else {
                        min = 0;
                    }
                } else {
                    min = (i / perSize) * perSize;
                }

                // Per-batch progress is sent only for the single-engine flags. WHOLE posts its own
                // progress after each phase instead.
                if (cloudScanType == SCAN_TYPE_FAST || cloudScanType == SCAN_TYPE_APP_INSTALL) {
                    LoggerUtils.i(TAG, " segmentscan min : " + min + " ; max : " + max + " ; addedSysList size : " + addedSysList.size() + " ; " +
                            "listScan size : " + scanList.size() + " ; isScanRegineDisPlay : " + isScanRegineDisPlay);

                    // Positions beyond size minus addedSysList.size() minus 1 are taken as the
                    // appended system entries. With 120 entries and 20 added, a batch ending at i
                    // 100 or later reports progress only when system results are shown.
                    if (i > (scanList.size() - addedSysList.size() - 1)) { // 属于新加入的系统软件部分
                        if (isScanRegineDisPlay) { // 系统软件扫描结果需要显示给前端
                            sendMess(4, min, max, null); // 回调通知前端进度
                        }
                    } else {
                        sendMess(4, min, max, null); // 回调通知前端进度
                    }
                }

                // isCloudScan picks between the network cloudScan and the local bdeScan on the
                // same batch.
                list = scanApp(temp, isNeedCache, isCloudScan, scanType);
                if (list == null) {
                    return null;
                }
                listAll.addAll(list);
            }
        }
        return list;
    }

    /**
     * 双引擎扫描 ；云扫；本地引擎扫
     *
     * @param scanList
     * @param unKnowScanList
     * @param segmentScanNum
     * @param isNeedCache
     * @param scanType
     * @param type
     * @return
     */
    private List segmentScan(List scanList, List unKnowScanList, int segmentScanNum, boolean isNeedCache, int scanType, String type) throws InterruptedException {
        // Called before any scanning, so it runs even when every batch fails later.
        SampleWantedManager.getInstance(mContext).getSampleListFromServer();

        boolean isFromLocalScan = false;

        List list = new ArrayList();
        int flag = 0;
        // A type string, passed only from scan, overrides the stored cloud scan type and marks the
        // run as coming from the local scan, which skips system-app removal later. A non-numeric
        // string makes parseInt throw out of scan to its caller, because scan catches only
        // InterruptedException.
        if (!TextUtils.isEmpty(type)) {
            flag = Integer.parseInt(type);
            isFromLocalScan = true;
        } else {
            flag = getCloudScanType();
        }

        List listAll = new ArrayList(); // 扫描结果list

        List listBDERealToScan = new ArrayList();

        if (flag == SCAN_TYPE_WHOLE) { // 双引擎协同。
            list = segmentScan(scanList, segmentScanNum, isNeedCache, listAll, true, flag, scanType); // 先云扫描全部

            List listBDEToScan = new ArrayList();
            filterListAllUnknow(listAll, listBDEToScan); // 过滤出listAll中云结果未知的部分。 listAll【删除】；listBDEToScan【进入】

            LoggerUtils.i(TAG, " listAll : " + listAll.size() + " ; listScan : " + scanList.size() + " ; listBDEToScan : " + listBDEToScan.size());
            LoggerUtils.i(TAG, " listBDEToScan : " + listBDEToScan.toString());

            filterListAllFileType(listBDEToScan, listBDERealToScan); // 其中未知的apk文件才用本地引擎扫描
            listAll.addAll(listBDEToScan); // 不走本地引擎的未知项仍保留在结果中

            LoggerUtils.i(TAG, " BOTH_CLOUD_BDE segmentscan listAll size : " + listAll.size() + " ; addedSysList size : " + addedSysList.size() + " ; " +
                    "listScan size : " + scanList.size() + " ; isScanRegineDisPlay : " + isScanRegineDisPlay);

            // Progress after the cloud phase is sent when results are shown, or when the cloud
            // list is non-empty and no larger than the caller's share. arg2 is the last index of
            // all entries: 30 hashed plus 2 unhashed with 10 added system entries gives 31 if
            // shown and 21 otherwise.
            if (((listAll.size() != 0) && (listAll.size() <= (scanList.size() - 1 - addedSysList.size()))) || isScanRegineDisPlay) {
                sendMess(4, listAll.size() - 1, (isScanRegineDisPlay ? scanList.size() + unKnowScanList.size() - 1 : scanList.size() + unKnowScanList.size() - 1
                        - addedSysList.size()), null); // 回调通知前端进度
            }

            LoggerUtils.i(TAG, " listAll : " + listAll.size() + " ; listScan : " + scanList.size() + " ; listBDERealToScan : " + listBDERealToScan.size());
            LoggerUtils.i(TAG, " listBDERealToScan : " + listBDERealToScan.toString());

            // The local engine runs only when level-0 APKs remain. The message afterwards uses
            // equal bounds to mark the last index as reached.
            if (listBDERealToScan.size() != 0) {
                list = segmentScan(listBDERealToScan, segmentScanNum, isNeedCache, listAll, false, flag, scanType); // 再利用本地引擎扫描未知，每segmentScanNum个为一组。

                LoggerUtils.i(TAG, " BOTH_CLOUD_BDE segmentscan addedSysList size : " + addedSysList.size() + " ; listScan size : " + scanList.size() +
                        " ; listUnknow size : " + unKnowScanList.size());

                LoggerUtils.i(TAG, " listUnknow : " + unKnowScanList.toString());
                sendMess(4, (isScanRegineDisPlay ? scanList.size() + unKnowScanList.size() - 1 : scanList.size() + unKnowScanList.size() - 1
                        - addedSysList.size()), (isScanRegineDisPlay ? scanList.size() + unKnowScanList.size() - 1 : scanList.size() + unKnowScanList.size
                        () - 1 - addedSysList.size()), null); // 回调通知前端进度
            }
        } else if (flag == SCAN_TYPE_APP_INSTALL) { // 仅云扫描
            list = segmentScan(scanList, segmentScanNum, isNeedCache, listAll, true, flag, scanType);
        } else if (flag == SCAN_TYPE_FAST) { // 仅本地引擎扫描结果未知的apk文件
            LoggerUtils.d(TAG, "listScan:" + scanList.size());
            // Here scanList loses its level-0 APKs, and only those reach the local engine and
            // listAll. Hashed entries with any other level are left out of the result.
            filterListAllFileType(scanList, listBDERealToScan);
            LoggerUtils.d(TAG, "listBDERealToScan:" + listBDERealToScan.size());
            list = segmentScan(listBDERealToScan, segmentScanNum, isNeedCache, listAll, false, flag, scanType);
        }

        // A failed batch returns null here without this method posting a finish message.
        if (list == null) {
            return null;
        }

        // Scanned files the server wants as samples (its wanted list) are verified and uploaded.
        SampleWantedManager sampleWanted = SampleWantedManager.getInstance(mContext);
        for (Iterator iter = listAll.iterator(); iter.hasNext(); ) {
            AppInfo info = (AppInfo) iter.next();
            List hashes = new ArrayList();
            hashes.add(info.md5);
            // md5 is checked only for null. An empty hash from fast preparation is still offered
            // to verifyWantedList.
            if (info.md5 != null && sampleWanted.verifyWantedList(info.apkPath, hashes)) {
                sampleWanted.upload(info.apkPath, hashes, null);
            }
        }

        LoggerUtils.i(TAG, " cloud end, listAll : " + listAll.size() + " ; listUnknow size : " + unKnowScanList.size() + " ; listScan size : " + scanList.size()
                + " ; isContainSystemApp : " + isContainSystemApp + " ; isFromLocalScan : " + isFromLocalScan);

        // Unhashed entries join the results only after engine scanning and sample upload, so they
        // are never sent to either engine.
        listAll.addAll(unKnowScanList);

        List fileScanResult = null;
        List filterSysList = null;
        try {
            if (!isContainSystemApp && !isFromLocalScan) { // 传入的list本就包含系统软件或来自本地扫描时，不走系统软件去除流程
                try {
                    filterSysList = new ArrayList();
                    unKnownSysPaths = new ArrayList();
                    for (Iterator iter = listAll.iterator(); iter.hasNext(); ) {
                        AppInfo info = (AppInfo) iter.next();
                        LoggerUtils.i(TAG, " ====listScan  leverl : " + info.appLevel + " ;  path : " + info.apkPath);
                        // An APK counts as a system app if its subtype says so, or if no subtype
                        // was set and its path starts with /system/. Exceptions in this block are
                        // printed only in debug mode and leave listAll as it was at that point.
                        if ((AppInfo.TYPE_APK.equals(info.type) && AppInfo.SUBTYPE_SYSTEM_APP.equals(info.subType))
                                || (AppInfo.TYPE_APK.equals(info.type) && TextUtils.isEmpty(info.subType) && info.apkPath.startsWith("/system/"))) {
                            filterSysList.add(info);
                            if (RiskGrade.UNKNOWN.equals(ratingToEnum(info.appLevel))) {
                                unKnownSysPaths.add(info.apkPath);
                            }
                        }
                    }
                    LoggerUtils.i(TAG, " cloud end, isScanRegineDisPlay : " + isScanRegineDisPlay + " ; filterSysList size : " + filterSysList.size());
                    LoggerUtils.i(TAG, " cloud end, filterSysList : " + filterSysList.toString());
                    LoggerUtils.i(TAG, " cloud end, unKnownSysPaths size : " + unKnownSysPaths.size() + " : " + unKnownSysPaths.toString());
                    if (!isScanRegineDisPlay) {
                        LoggerUtils.i(TAG, " cloud end, listAll before remove size : " + listAll.size() + " ;  " + listAll.toString());
                        listAll.removeAll(filterSysList); // 此时的listAll还包含unKnowScanList
                        LoggerUtils.i(TAG, " cloud end, listAll after remove size : " + listAll.size() + " ;  " + listAll.toString());
                    }
                    // 把未知结果的系统软件路径交给本地引擎
                    LocalScanEngine.getInstance(mContext).setHidedSysList(unKnownSysPaths);
                } catch (Exception e) {
                    if (ScanConfig.debugMode) {
                        e.printStackTrace();
                    }
                }
            }
            // A failure during conversion, such as a null malwareList, posts code 1006 and returns
            // null.
            fileScanResult = appInfoToFileScanResult(listAll); // cloud+localscan
        } catch (Exception e) {
            sendMess(1, 1006, 0, null);
            return null;
        }
        // A cancel request made during conversion still stops the run here, before results are
        // filtered or posted; scan then reports 1007.
        doCancelPot();
        if (CommonConst.DEBUG && scanType != SCAN_TYPE_DEFULT) {
            StringBuilder sb = new StringBuilder();
            sb.append("before filter cloud result : ");
            sb.append(fileScanResult.toString());
            FileTools.write2File(mContext, "cloud_before_filter", fileScanResult.toString());
        }

        LocalConfigStore store = new LocalConfigStore(mContext);
        // The filter mode is read from storage on each scan. filterResultList changes the result
        // objects in place before they are posted and returned.
        int type2 = store.getScanFilterMode();

        filterResultList(fileScanResult, type2); // 云查结果， 按过滤模式过滤

        sendMess(3, 0, 0, fileScanResult);

        if (CommonConst.DEBUG && scanType != SCAN_TYPE_DEFULT) {
            StringBuilder sb = new StringBuilder();
            sb.append("after filter cloud result : ");
            sb.append(fileScanResult.toString());
            for (Iterator iter = fileScanResult.iterator(); iter.hasNext(); ) {
                FileScanResult result = (FileScanResult) iter.next();
                // Only results whose grade is neither SAFE nor UNKNOWN after filtering are written
                // to the virus list file.
                if (result.riskGrade != RiskGrade.SAFE && result.riskGrade != RiskGrade.UNKNOWN) {
                    FileTools.write2File(mContext, "scanviruslist", result.toString());
                }
            }
            FileTools.write2File(mContext, "cloud_after_filter", fileScanResult.toString());
        }

        return fileScanResult;
    }

    /**
     * Applies Task.doFilterScanProcess to each result with the given mode. The call returns
     * nothing, so any change is made on the result objects themselves.
     */
    private void filterResultList(List list, int type) {

        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            FileScanResult result = (FileScanResult) iter.next();
            // 使用类似本地引擎的过滤
            Task.doFilterScanProcess(result, type);
        }
    }

    /**
     * 准备扫描list：按路径获取每个文件的扫描信息
     *
     * @param packagePathList
     * @param scanReadyList
     * @param pendingList
     * @throws InterruptedException
     */
    private void prepareScanList(List packagePathList, List scanReadyList, List pendingList, String type) throws InterruptedException {
        List originalPkgPathList = new ArrayList();
        originalPkgPathList.addAll(packagePathList); // 原始扫描list的拷贝，后面packagePathList可能被修改

        // A system path in the caller's list turns off both the addition of system paths here and
        // the removal of system results in segmentScan.
        isContainSystemApp = FileTools.isContainSystemAppByPaths(mContext, packagePathList); // 扫描传入的list中，是否包含系统级软件
        if (isContainSystemApp) {
            LoggerUtils.i(TAG, " cloudscan, origin list has system app, do noting "); // 包含，则啥都不做
        } else { // 根据后台配置值，动态加入系统软件，添加后，直接走正常扫描流程
            isContainSystemApp = false;

            String scanRegion = pref.getScanRegion();
            LoggerUtils.i(TAG, " cloudscan, origin list not has system app, acording server config, scanRegion : " + scanRegion);
            try {
                LoggerUtils.i(TAG, " cloudscan, origin list not has system app, , bdeScanType : " + type);
                if (TextUtils.isEmpty(type)) { // 未指定扫描类型时才加入系统软件
                    if (!TextUtils.isEmpty(scanRegion)) {
                        int scanRegionType = Integer.parseInt(scanRegion);
                        if (((scanRegionType & 1) != 0) || ((scanRegionType & 2) != 0)) {
                            LoggerUtils.i(TAG, " before add system apps, origin list size : " + packagePathList.size() + " ; " + packagePathList.toString());
                            addedSysList.clear();
                            addedSysList = FileTools.getSystemAppsPaths(mContext);
                            // 直接加入到原始list，走正常扫描流程
                            packagePathList.addAll(addedSysList);

                            if ((scanRegionType & 1) != 0) {
                                // 系统软件扫描结果，不显示给前端
                                isScanRegineDisPlay = false;
                            } else {
                                // 系统软件扫描结果，需要显示给前端
                                isScanRegineDisPlay = true;
                            }

                            LoggerUtils.i(TAG, " after add system apps, isScanRegineDisPlay : " + isScanRegineDisPlay + " ; origin list size : " +
                                    packagePathList.size() + " ; " + packagePathList.toString());
                        }
                    } else {
                        // 后台配置值为空，直接走正常流程，就不管系统软件
                        LoggerUtils.i(TAG, " cloudscan, origin list not has system app, server scanRegion is empty, do noting ");
                    }
                }
            } catch (Exception e) {
                if (ScanConfig.debugMode) {
                    e.printStackTrace();
                }
            }
        }

        // As in the package-name path, innerScanList is the list that was extended, so the total
        // shown includes added system paths.
        if (isScanRegineDisPlay) {
            sendMess(0, innerScanList.size(), 0, null);
        } else {
            sendMess(0, originalPkgPathList.size(), 0, null);
        }

        List maybeList = new ArrayList(); // 已处理过的路径，用于去重
        for (Iterator iter = packagePathList.iterator(); iter.hasNext(); ) {
            String path = (String) iter.next();
            doCancelPot(); // 检查是否已取消扫描
            AppInfo info = new AppInfo();
            info.apkPath = path;
            // An empty path bypasses dedupe and preparation and goes to pendingList unchanged.
            if (TextUtils.isEmpty(path)) {
                pendingList.add(info);
                continue;
            }
            if (maybeList.contains(path)) {
                continue;
            } else {
                maybeList.add(path);
            }

            // A cancel is passed on; any other failure, such as a non-numeric version, drops the
            // entry from both lists.
            try {
                prepareInfo(info);
            } catch (InterruptedException ie) {
                throw ie;
            } catch (Exception e) {
                continue;
            }

            // prepareInfo sets md5 to null for missing files and failed hashes. Those entries go
            // to pendingList, which segmentScan appends to the results without scanning them.
            if (info.md5 != null) {
                scanReadyList.add(info);
            } else { // 获取md5失败的或者文件不存在的
                pendingList.add(info);
            }
        }
    }

    // 获取扫描apk的必须信息
    private void prepareInfo(AppInfo info) throws InterruptedException {
        // An empty path leaves info untouched. The .apk suffix decides between APK handling and
        // whole-file hashing.
        if (!TextUtils.isEmpty(info.apkPath)) {
            if (info.apkPath.endsWith(".apk")) { // APK文件
                info.type = AppInfo.TYPE_APK;
                File apkFile = new File(info.apkPath);
                // A missing path, or one that is not a regular file, returns with md5 null and
                // appLevel 0, so the entry ends up pending with an UNKNOWN grade.
                if (!apkFile.exists() || !apkFile.isFile() || !apkFile.getName().endsWith(".apk")) {
                    info.md5 = null;
                    info.appLevel = 0; // appLevel = 0 表示未知
                    info.from = " CLOUD_ERROR_APK_PATH ";
                    return;
                }

                PackageManager mPm = mContext.getPackageManager();

                AcsNative acsNative = new AcsNative(mContext);
                // Same key layout as in prepareFastInfo. If the lookup returns null, md5 is not
                // assigned, and only the type and path are set for the entry.
                String wlistStr[] = acsNative.acsGetApkWhiteListKeys(info.apkPath);

                if (null != wlistStr) {
                    info.sigSHA1 = wlistStr[0];
                    info.appPackName = wlistStr[1];
                    info.apkVersion = Integer.valueOf(wlistStr[2]);
                    try { // 包未安装时抛出异常
                        PackageInfo pkgInfo = mPm.getPackageInfo(info.appPackName, PackageManager.GET_ACTIVITIES);
                        // Installed packages are marked system or user by the FLAG_SYSTEM bit; an
                        // APK that is not installed gets SDCARD_APK.
                        if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            info.subType = AppInfo.SUBTYPE_SYSTEM_APP;
                        } else {
                            info.subType = AppInfo.SUBTYPE_USER_APP;
                        }
                    } catch (NameNotFoundException e) {
                        info.subType = AppInfo.SUBTYPE_SDCARD_APK;
                        e.printStackTrace();
                    }

                    doCancelPot();

                    // The readApk result becomes the entry's hash. An empty result is turned into
                    // null, which sends the entry to pendingList.
                    String md5 = CommonConst.readApk(info.apkPath);
                    doCancelPot();
                    info.md5 = md5;
                    if (TextUtils.isEmpty(md5)) {
                        info.md5 = null;
                        info.appLevel = 0; // appLevel = 0 表示未知
                        info.from = " CLOUD_ERROR_MD5_FAIL ";
                    }
                }

                if (CommonConst.DEBUG) {
                    LoggerUtils.i(TAG, "prepareInfo type : " + info.type + " ; subType : " + info.subType + " md5 : " + info.md5 + " ; apkVersion : " +
                            info.apkVersion + " ; path : " + info.apkPath + " ; sha1 : " + info.sigSHA1);
                }
            } else { // 非APK文件
                // A plain file gets the APK fields filled as follows: the package name is set to
                // the path, the signature is empty and the version is 0, so the entry is
                // identified by its path and its whole-file MD5.
                info.type = AppInfo.TYPE_FILE;
                info.sigSHA1 = "";
                info.appPackName = info.apkPath;
                info.apkVersion = 0;
                info.subType = AppInfo.SUBTYPE_FILE_DEFAULT;
                File normalFile = new File(info.apkPath);
                if (normalFile.exists() && normalFile.isFile()) {
                    info.md5 = MD5Util.getMD5(normalFile);
                    if (TextUtils.isEmpty(info.md5)) {
                        info.md5 = null;
                        info.appLevel = 0; // appLevel = 0 表示未知
                        info.from = " CLOUD_ERROR_MD5_FAIL ";
                    }
                    if (CommonConst.DEBUG) {
                        LoggerUtils.i(TAG, "prepareInfo type : " + info.type + " ; subType : " + info.subType + " md5 : " + info.md5 + " ; apkVersion : " +
                                info.apkVersion + " ; path : " + info.apkPath + " ; sha1 : " + info.sigSHA1);
                    }
                } else {
                    info.md5 = null;
                    info.appLevel = 0; // appLevel = 0 表示未知
                    info.from = " CLOUD_ERROR_APK_PATH ";
                    return;
                }
            }
        }
    }

    /**
     * Consumes the static cancel flag: it is reset before throwing, so one request interrupts one
     * check. Because the flag is static, a request interrupts whichever instance checks it first.
     */
    private void doCancelPot() throws InterruptedException {
        if (CommonConst.CANCEL) {
            CommonConst.CANCEL = false;
            throw new InterruptedException();
        }
    }

    /**
     * A cache hit needs a non-zero appLevel; level 0 counts as a miss and is scanned again. A hit
     * is the cached object with from, apkPath and apkVersion replaced by values from the current
     * entry. If the engine returns null, the whole batch returns null, and cached hits are
     * discarded as well.
     */
    private List scanApp(List infos, boolean isNeedCache, boolean isCloudScan, int scanType) {
        List uncachedPkgList = new ArrayList();
        List fileScanRest = new ArrayList();
        if (isNeedCache) {
            // 查缓存的代码
            for (Iterator iter = infos.iterator(); iter.hasNext(); ) {
                AppInfo tempInfo = (AppInfo) iter.next();
                AppInfo appInfo = null;
                // A cache exception leaves appInfo null, so the entry is treated as a miss.
                try {
                    appInfo = CloudScanCache.getInstance(mContext).getAppInfo(tempInfo.md5, true);
                } catch (Exception e) {

                }
                if (appInfo == null || appInfo.appLevel == 0) {
                    uncachedPkgList.add(tempInfo);
                } else {
                    if (CommonConst.DEBUG) {
                        new StringBuilder("appInfo from cache : :").append(tempInfo.md5).append(":").append(tempInfo.apkVersion).append(" ; appLevel : ").append
                                (appInfo.appLevel);
                    }
                    appInfo.from = "FromCache";
                    appInfo.apkPath = tempInfo.apkPath;
                    appInfo.apkVersion = tempInfo.apkVersion;
                    fileScanRest.add(appInfo);
                }
            }
            // Only misses go on to the engine, so a batch that hits the cache completely returns
            // without calling mEngine.
            infos = uncachedPkgList;
        }
        // check if all of them have been found from cache
        if (infos.size() != 0) {
            List scanRest = null;
            if (isCloudScan) { // true 表示走联网扫描
                scanRest = mEngine.cloudScan(infos, scanType);
            } else {
                scanRest = mEngine.bdeScan(infos);
            }
            if (scanRest == null) {
                return null;
            }
            fileScanRest.addAll(scanRest);
        }
        return fileScanRest;
    }

    /**
     * Returns cached descriptions first, then those from a single cloudQuery for the remaining
     * names. A null from cloudQuery discards the cached ones too.
     */
    private List getDescriptionByMalwareName(List names, boolean isNeedCache) {
        List uncachedThreatInfoList = new ArrayList();
        List threatRest = new ArrayList();
        if (isNeedCache) {
            for (Iterator iter = names.iterator(); iter.hasNext(); ) {
                String tempName = (String) iter.next();
                ThreatDes threatDes = null;
                try {
                    threatDes = CloudScanCache.getInstance(mContext).getThreatDes(tempName, true);
                } catch (Exception e) {

                }
                if (threatDes == null) {
                    uncachedThreatInfoList.add(tempName);
                } else {
                    if (CommonConst.DEBUG) {
                        LoggerUtils.i(TAG, "threatinfo from cache : " + threatDes.name + ":" + threatDes.rating + ":" + threatDes.description);
                    }
                    threatRest.add(threatDes);
                }
            }
            names = uncachedThreatInfoList;
        }
        if (names.size() != 0) {
            List resultList = mEngine.cloudQuery(names);
            if (resultList == null) {
                return null;
            }
            threatRest.addAll(resultList);
        }
        return threatRest;
    }

    /**
     * Named grades match first, ignoring case. Other text is parsed as an int and mapped by the
     * int overload. -2 marks a failed parse, so null, text such as "abc" and the literal "-2" all
     * give SAFE, while "0" gives UNKNOWN and "4" gives MALICIOUS.
     */
    public static RiskGrade ratingToEnum(String value) {
        if ("Malicious".equalsIgnoreCase(value)) {
            return RiskGrade.MALICIOUS;
        }
        if ("HighRisk".equalsIgnoreCase(value)) {
            return RiskGrade.HIGH_RISK;
        }
        if ("LowRisk".equalsIgnoreCase(value)) {
            return RiskGrade.LOW_RISK;
        }
        int rating = -2;
        try {
            rating = Integer.parseInt(value);
        } catch (Exception e) {

        }
        if (rating != -2) {
            return ratingToEnum(rating);
        }
        return RiskGrade.SAFE;
    }

    /**
     * A value that is unrecognised or null returns null, and appInfoToFileScanResult adds that
     * null to the privacy list at most once.
     */
    private static PrivacyType prevacyToEnum(String value) {
        if ("BookMark".equalsIgnoreCase(value)) {
            return PrivacyType.BOOK_MARK;
        }
        if ("Location".equalsIgnoreCase(value)) {
            return PrivacyType.LOCATION;
        }
        if ("SMS".equalsIgnoreCase(value)) {
            return PrivacyType.SMS;
        }
        if ("Audio/Video".equalsIgnoreCase(value)) {
            return PrivacyType.AUDIO_VIDEO;
        }
        if ("Contact".equalsIgnoreCase(value)) {
            return PrivacyType.CONTACT;
        }
        if ("Calendar".equalsIgnoreCase(value)) {
            return PrivacyType.CALENDAR;
        }
        if ("Identity".equalsIgnoreCase(value)) {
            return PrivacyType.IDENTITY;
        }
        return null;
    }

    /**
     * An unrecognised or null value returns null, which ends up at most once in a threat's risk
     * list.
     */
    private static Risk riskToEnum(String value) {
        if ("Privacy".equalsIgnoreCase(value)) {
            return Risk.PRIVACY;
        }
        if ("Payment".equalsIgnoreCase(value)) {
            return Risk.PAYMENT;
        }
        if ("Remote".equalsIgnoreCase(value)) {
            return Risk.REMOTE;
        }
        if ("Spread".equalsIgnoreCase(value)) {
            return Risk.SPREAD;
        }
        if ("Expense".equalsIgnoreCase(value)) {
            return Risk.EXPENSE;
        }
        if ("System".equalsIgnoreCase(value)) {
            return Risk.SYSTEM;
        }
        if ("Fraud".equalsIgnoreCase(value)) {
            return Risk.FRAUD;
        }
        if ("Rogue".equalsIgnoreCase(value)) {
            return Risk.ROGUE;
        }
        return null;
    }

    /**
     * Only 1 to 4 have grades; 0, negative values and values above 4 all give UNKNOWN.
     */
    private static RiskGrade ratingToEnum(int value) {
        if (4 == value) {
            return RiskGrade.MALICIOUS;
        }
        if (3 == value) {
            return RiskGrade.HIGH_RISK;
        }
        if (2 == value) {
            return RiskGrade.LOW_RISK;
        } else if (1 == value) {
            return RiskGrade.SAFE;
        }
        return RiskGrade.UNKNOWN;
    }

    /**
     * Produces one result per entry, in list order, taking the path from apkPath and copying the
     * MD5 and signature. SAFE and UNKNOWN grades get resultCode 0; other grades keep whatever
     * resultCode the constructor set. threatInfos stays null when malwareList is empty.
     */
    private List appInfoToFileScanResult(List list) {
        List lists = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            AppInfo info = (AppInfo) iter.next();
            FileScanResult scanResult = new FileScanResult(info.apkPath, 1, null);
            scanResult.from = info.from;
            scanResult.magicMd5 = info.md5;
            scanResult.sha1 = info.sigSHA1;
            scanResult.riskGrade = ratingToEnum(info.appLevel);
            if (scanResult.riskGrade.equals(RiskGrade.SAFE) || scanResult.riskGrade.equals(RiskGrade.UNKNOWN)) {
                scanResult.resultCode = 0;
            }
            for (Iterator tmpIter = info.malwareList.iterator(); tmpIter.hasNext(); ) {
                ThreatDes threatDes = (ThreatDes) tmpIter.next();
                if (scanResult.threatInfos == null) {
                    scanResult.threatInfos = new ArrayList();
                }
                FileScanResultThreatInfo fileScanResultThreatInfo = new FileScanResultThreatInfo();
                fileScanResultThreatInfo.name = threatDes.name;
                // The threat's rating text goes through the String overload, so a named grade or a
                // number from 1 to 4 both work.
                fileScanResultThreatInfo.rating = ratingToEnum(threatDes.rating);
                fileScanResultThreatInfo.description = threatDes.description;
                // privacies and risks start as empty lists on each new threat info, and the
                // contains checks keep each value only once per threat.
                if (fileScanResultThreatInfo.privacies == null) {
                    fileScanResultThreatInfo.privacies = new ArrayList();
                }
                if (fileScanResultThreatInfo.risks == null) {
                    fileScanResultThreatInfo.risks = new ArrayList();
                }
                for (Iterator tmpIterP = threatDes.privacy.iterator(); tmpIterP.hasNext(); ) {
                    String privacyStr = (String) tmpIterP.next();
                    PrivacyType privacyType = prevacyToEnum(privacyStr);
                    if (!fileScanResultThreatInfo.privacies.contains(privacyType)) {
                        fileScanResultThreatInfo.privacies.add(privacyType);
                    }
                }
                for (Iterator tmpIterR = threatDes.risk.iterator(); tmpIterR.hasNext(); ) {
                    String riskStr = (String) tmpIterR.next();
                    Risk risk2 = riskToEnum(riskStr);
                    if (!fileScanResultThreatInfo.risks.contains(risk2)) {
                        fileScanResultThreatInfo.risks.add(risk2);
                    }
                }
                scanResult.threatInfos.add(fileScanResultThreatInfo);
            }
            lists.add(scanResult);
        }
        return lists;
    }
}
