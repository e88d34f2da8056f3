/*
 * One local scan job: a list of file paths ordered by priority and scanned one file per scanNext
 * call, with callbacks delivered to a ScanTaskListener on the main thread. A stored scan region
 * may make the constructor append system app paths. If the stored scan type is "1", the first
 * scanNext also runs a cloud scan whose per-path results can replace safe or unknown local
 * verdicts. Each file's result comes from the LocalScanCache by hash or from the engine, and is
 * filtered by risk grade before it is reported. endTask hands the task back through finishTask.
 */
package com.baidu.security.scansdk.localscan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.security.samplewanted.common.FileTools;
import com.baidu.security.samplewanted.common.LoggerUtils;
import com.baidu.security.scansdk.cloudscan.CloudScanEngine;
import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.MD5Util;
import com.baidu.security.scansdk.common.NetworkUtils;
import com.baidu.security.scansdk.config.ScanConfig;
import com.baidu.security.scansdk.core.LocalScanEngine;
import com.baidu.security.scansdk.db.LocalScanCache;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.FileScanResultCode;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.RiskGrade;
import com.baidu.security.scansdk.model.FileScanResult;
import com.baidu.security.scansdk.model.FileScanResultThreatInfo;
import com.baidu.security.scansdk.network.NetworkExecutor;
import com.baidu.security.scansdk.pref.LocalConfigStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * localscan base task
 *
 */
public class Task implements Comparable {

    /**
     * Message codes posted to mHandler; handleMessage maps each one to the matching listener
     * callback on the main looper.
     */
    private static final int ON_BEGIN = 1;

    private static final int ON_END = 2;

    private static final int ON_CANCEL = 3;

    private static final int ON_PAUSE = 4;

    private static final int ON_CONTINUE = 5;

    private static final int ON_PROGRESS = 6;

    public static final String TAG = "Task";

    protected ScanTaskListener mListener;

    /**
     * Private copy of the caller's paths, possibly followed by system app paths; scanNext casts
     * every entry to String.
     */
    protected List fileList;

    /**
     * Higher values sort earlier in compareTo.
     */
    protected int priority;

    /**
     * Index of the next file to scan; zero triggers the cloud prefetch and ON_BEGIN in scanNext,
     * and the value also gates checkPause and checkContinue.
     */
    protected int nextIndex = 0;

    private Context mContext;

    /**
     * Created only when the original list holds no system app; scanNext reads the scan region from
     * it inside a try block, and any exception there leaves progress reporting on.
     */
    private LocalConfigStore pref;
    public boolean skipBWMarch = false;
    private Handler mHandler;

    /**
     * Set by cancel; in this class only checkPause reads it.
     */
    private boolean isCanceled;

    private LocalScanCache mDB;

    // 当前操作的引擎
    private LocalScanEngine engine;

    /**
     * 服务器端扫描结果的缓存，以文件路径为键
     */
    protected Map bdeResult = new HashMap();

    // 列表中是否包含系统app
    private boolean isContainSystemApp = false;

    // 系统软件集合
    private List mSysList = new ArrayList();

    /**
     * Count of appended system entries left out of progress; it is subtracted from nextIndex so
     * that reported positions count only visible files.
     */
    private int mHiddenSysCount = 0;

    /**
     * type may be created by createTask method, so this constructor is private.
     *
     * @param priority an integer which strong the task's priority. The higher value the higher priority.
     * @param fileList a list of paths to be scanned
     * @param listener the callback which update the scan progress
     */
    private Task(Context context, int priority, List fileList, ScanTaskListener listener) {
        this.priority = priority;
        mContext = context;
        // A null list becomes empty, although createTask already rejects null and empty lists
        // before calling this constructor.
        if (fileList == null) {
            fileList = new ArrayList();
        }
        // Copying lets system paths be appended without changing the caller's list.
        List tempList = new ArrayList();
        tempList.addAll(fileList);
        this.fileList = tempList;

        // If the caller already included a system app, no system paths are appended and pref is
        // never created.
        if (FileTools.isContainSystemAppByPaths(mContext, this.fileList)) {
            isContainSystemApp = true;
            LoggerUtils.i("avscan", " localscan, origin list has system app, do noting ");
        } else {
            isContainSystemApp = false;
            pref = new LocalConfigStore(mContext);
            String scanRegion = pref.getScanRegion();
            LoggerUtils.i("avscan", " localscan, origin list not has system app, acording server config, scanRegion : " + scanRegion);
            try {
                if (!TextUtils.isEmpty(scanRegion)) {
                    int regionInt = Integer.parseInt(scanRegion);
                    // Either bit 1 or bit 2 of the region puts system apps into the scan; scanNext
                    // decides whether their results are reported.
                    if ((regionInt & 1) != 0
                            || (regionInt & 2) != 0) {
                        LoggerUtils.i("avscan", " Task before add system apps, origin list size : " + this.fileList.size() + " ; "
                                + this.fileList.toString());
                        LoggerUtils.i("avscan", " Task isCloudHideSysSet : "
                                + (LocalScanEngine.getInstance(mContext).isCloudHideSysSet()));
                        // The cloud-provided hidden system list is used when set; otherwise
                        // FileTools supplies the system app paths.
                        if (LocalScanEngine.getInstance(mContext).isCloudHideSysSet()) {
                            mSysList = new ArrayList();
                            mSysList.addAll(LocalScanEngine.getInstance(mContext).getHidedSysList());
                        } else {
                            mSysList = FileTools.getSystemAppsPaths(mContext);
                        }
                        LoggerUtils.i("avscan", " Task after add system apps, mSysList size : " + mSysList.size() + " ; "
                                + mSysList.toString());
                        // Appending at the end keeps user paths at their original indices; for
                        // example, 3 user paths plus 2 system paths give a 5-entry list with
                        // system entries at 3 and 4.
                        this.fileList.addAll(mSysList);
                        LoggerUtils.i("avscan", " Task after add system apps, origin list : " + this.fileList.size() + " ; "
                                + this.fileList.toString());
                    }
                } else {
                    LoggerUtils.i("avscan", " cloudscan, origin list not has system app, server scanRegion is empty, do noting ");
                }
            } catch (Exception e) {
                if (ScanConfig.debugMode) {
                    e.printStackTrace();
                }
            }
        }

        mListener = listener;
        engine = LocalScanEngine.getInstance(context);
        mContext = context;
        mDB = LocalScanCache.getInstance(mContext);
        // Bound to the main looper, so listener callbacks run on the main thread whichever thread
        // calls scanNext.
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mListener != null) {
                    switch (msg.what) {
                    case ON_BEGIN:
                        mListener.onBegin();
                        break;
                    case ON_END:
                        mListener.onEnd();
                        // After onEnd, cached samples are uploaded on NetworkExecutor, keeping
                        // that network work off the main thread.
                        NetworkExecutor.getInstance().execute(new Runnable() {
                            public void run() {
                                LocalScanEngineUtil.uploadLocalScanResult(context);
                            }
                        });
                        break;
                    case ON_CANCEL:
                        mListener.onCancel();
                        break;
                    case ON_PAUSE:
                        mListener.onPause();
                        break;
                    case ON_CONTINUE:
                        mListener.onContinue();
                        break;
                    case ON_PROGRESS:
                        FileScanResult result = (FileScanResult) msg.obj;
                        // from is stamped on the local result before any replacement, so a
                        // substituted cloud result keeps its own from value.
                        result.from = " LOCALSCAN_DATA ";
                        if (ScanConfig.debugMode) {
                            LoggerUtils.i(TAG, "before filter local result : " + result.toString());
                            FileTools.write2File(mContext, "local_before_filter", result.toString());
                        }

                        LocalConfigStore localPref = new LocalConfigStore(mContext);
                        // With scan type "1", a local SAFE or UNKNOWN verdict is swapped for the
                        // cloud result prefetched for the same path when that one is riskier; for
                        // example, local SAFE and cloud HIGH_RISK reports the cloud object.
                        if ("1".equals(localPref.getAcsScanType())) {
                            if (result.riskGrade == RiskGrade.SAFE || result.riskGrade == RiskGrade.UNKNOWN) {
                                FileScanResult bdeInfo = (FileScanResult) bdeResult.get(result.path);
                                LoggerUtils.i("avscan",
                                        " ON_PROGRESS result path : " + result.path + " ; riskGrade : " + result.riskGrade + " ; toString : " + result.toString());
                                if (bdeInfo != null) {
                                    if (bdeInfo.riskGrade != RiskGrade.SAFE && bdeInfo.riskGrade != RiskGrade.UNKNOWN) {
                                        if (ScanConfig.debugMode) {
                                            FileTools.write2File(mContext, "local_before_filter", bdeInfo.toString());
                                        }
                                        LoggerUtils.i("avscan",
                                                " ON_PROGRESS bdeInfo path : " + bdeInfo.path + " ; riskGrade : " + bdeInfo.riskGrade + " ; toString : "
                                                        + bdeInfo.toString());
                                        LoggerUtils.i("avscan",
                                                " ON_PROGRESS bde replace result path : " + bdeInfo.path + " ; riskGrade : " + bdeInfo.riskGrade
                                                        + " ; toString : " + bdeInfo.toString());
                                        result = bdeInfo;
                                    }
                                }
                            }
                            LoggerUtils.i("avscan", " ON_PROGRESS final result path : " + result.path + " ; riskGrade : " + result.riskGrade);
                        }

                        // Filtering runs after any replacement, so a substituted cloud result is
                        // filtered by the same mode before the listener sees it.
                        doFilterScanProcess(result, localPref.getScanFilterMode());
                        mListener.onProgress(msg.arg1, msg.arg2, result);
                        if (ScanConfig.debugMode) {
                            LoggerUtils.i(TAG, "after filter local result : " + result.toString());
                            if (result.riskGrade != RiskGrade.SAFE && result.riskGrade != RiskGrade.UNKNOWN) {
                                FileTools.write2File(mContext, "scanviruslist", result.toString());
                            }
                            FileTools.write2File(mContext, "local_after_filter", result.toString());
                        }
                    }
                }
            }
        };
    }

    /**
     * Removes threat entries whose grade is not enabled in filterMode: bit 1 keeps MALICIOUS, bit
     * 2 keeps HIGH_RISK and bit 4 keeps LOW_RISK. It only acts on results already graded risky.
     * Example: with mode 1, HIGH_RISK and LOW_RISK threats are stripped, so a file with only a
     * LOW_RISK threat ends up SAFE. Each doFilterAssign call recomputes the grade and JSON from
     * the remaining threats.
     */
    public static void doFilterScanProcess(FileScanResult fileScanResult, int filterMode) {
        if (fileScanResult.riskGrade != RiskGrade.SAFE && fileScanResult.riskGrade != RiskGrade.UNKNOWN) {
            if ((filterMode & LocalScanEngineConstant.ScanMode.LIGHTWEIGHT) == 0) {
                doFilterAssign(fileScanResult, RiskGrade.MALICIOUS);
            }
            if ((filterMode & LocalScanEngineConstant.ScanMode.HEURISTIC) == 0) {
                doFilterAssign(fileScanResult, RiskGrade.HIGH_RISK);
            }
            if ((filterMode & 4) == 0) {
                doFilterAssign(fileScanResult, RiskGrade.LOW_RISK);
            }
        }
    }

    /**
     * Removes every threat rated assignRiskGrade, then rebuilds resultCode, riskGrade and
     * jsonResult from the threats that remain.
     */
    private static void doFilterAssign(FileScanResult fileScanResult, RiskGrade assignRiskGrade) {
        List needRemove = new ArrayList();
        List needRemoveName = new ArrayList();
        Iterator threatInfosIterator = fileScanResult.threatInfos.iterator();
        while (threatInfosIterator.hasNext()) {
            FileScanResultThreatInfo threatInfo = (FileScanResultThreatInfo) threatInfosIterator.next();
            if (threatInfo.rating == assignRiskGrade) {
                needRemove.add(threatInfo);
                needRemoveName.add(threatInfo.name);
            }
        }
        // Collecting first and removing afterwards avoids changing threatInfos while it is being
        // iterated.
        fileScanResult.threatInfos.removeAll(needRemove);
        if (fileScanResult.threatInfos.size() > 0) {
            fileScanResult.resultCode = FileScanResultCode.FILE_SCAN_RESULT_CODE_HAVE_VIRUS;
            // finalRating becomes the highest remaining grade: MALICIOUS 4, HIGH_RISK 3, LOW_RISK
            // 2, otherwise 1; for example, LOW_RISK plus MALICIOUS gives 4. It starts at 1, so the
            // SAFE branch never changes it.
            int finalRating = 1;
            threatInfosIterator = fileScanResult.threatInfos.iterator();
            while (threatInfosIterator.hasNext()) {
                FileScanResultThreatInfo threatInfo = (FileScanResultThreatInfo) threatInfosIterator.next();
                if (threatInfo.rating == RiskGrade.MALICIOUS) {
                    if (finalRating < 4) {
                        finalRating = 4;
                    }
                } else if (threatInfo.rating == RiskGrade.HIGH_RISK) {
                    if (finalRating < 3) {
                        finalRating = 3;
                    }
                } else if (threatInfo.rating == RiskGrade.LOW_RISK) {
                    if (finalRating < 2) {
                        finalRating = 2;
                    }
                } else if (threatInfo.rating == RiskGrade.SAFE) {
                    if (finalRating <= 0) {
                        finalRating = 1;
                    }
                }
            }
            fileScanResult.riskGrade = FileScanResultThreatInfo.ratingToEnum(finalRating);
            try {
                if (fileScanResult.jsonResult != null) {
                    JSONObject json = new JSONObject(fileScanResult.jsonResult);
                    // getJSONArray throws when virus_name is absent; the catch then leaves
                    // jsonResult unchanged while riskGrade has already been updated.
                    JSONArray virusNameArray = json.getJSONArray("virus_name");
                    JSONArray newVirusNameArray = new JSONArray();
                    if (virusNameArray != null) {
                        for (int i = 0; i < virusNameArray.length(); i++) {
                            String name = virusNameArray.getString(i);
                            // Names are matched as text, so a kept threat that shares a name with
                            // a removed one also drops out of the JSON list.
                            if (!needRemoveName.contains(name)) {
                                newVirusNameArray.put(name);
                            }
                        }
                    }
                    json.put("virus_name", newVirusNameArray);
                    json.put("rating", finalRating);
                    fileScanResult.jsonResult = json.toString();
                }
            } catch (JSONException e) {
                if (CommonConst.DEBUG) {
                    e.printStackTrace();
                }
            }
        } else {
            // With no threats left, the file is reported clean: virus_name is removed from the
            // JSON and rating is set to the string "1".
            try {
                fileScanResult.resultCode = FileScanResultCode.FILE_SCAN_RESULT_CODE_OK;
                fileScanResult.riskGrade = RiskGrade.SAFE;
                if (fileScanResult.jsonResult != null) {
                    JSONObject json = new JSONObject(fileScanResult.jsonResult);
                    json.remove("virus_name");
                    json.put("rating", "1");
                    fileScanResult.jsonResult = json.toString();
                }
            } catch (Exception e) {
                if (CommonConst.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts ON_PAUSE only while files remain and the task has not been canceled.
     */
    public void checkPause() {
        if (nextIndex < fileList.size() && !isCanceled && mListener != null && mHandler != null) {
            mHandler.sendEmptyMessage(ON_PAUSE);
        }
    }

    /**
     * Posts ON_CONTINUE only once at least one file has been scanned.
     */
    public void checkContinue() {
        if (nextIndex > 0 && mListener != null && mHandler != null) {
            mHandler.sendEmptyMessage(ON_CONTINUE);
        }
    }

    /**
     * create a new task used for localscan
     *
     * @param context
     * @param priority the task priority where the highest priority is the first to be executed
     * @param fileList the list of path to be scanned
     * @param listener callback
     * @return
     */
    public static Task createTask(Context context, int priority, List fileList, ScanTaskListener listener) {
        // Returns null for a null or empty list, or when the first element is not a String; only
        // the first element is checked.
        if (fileList == null || fileList.size() <= 0) {
            return null;
        }

        if (fileList.get(0) instanceof String) {
            Task task = new Task(context, priority, fileList, listener);
            return task;
        } else {
            return null;
        }
    }

    /**
     * Orders by descending priority: priority 5 against 2 returns -1, so the higher-priority task
     * sorts first, and equal priorities give 0.
     */
    public int compareTo(Task arg0) {
        if (priority > arg0.priority) {
            return -1;
        } else if (priority < arg0.priority) {
            return 1;
        }
        return 0;
    }

    /**
     * Bridge for the raw Comparable; a non-Task argument throws ClassCastException at the cast.
     */
    public int compareTo(Object arg0) {
        return compareTo((Task) arg0);
    }

    /**
     * scan next
     */
    public void scanNext() {
        FileScanResult scanres = null;
        // On the first call only, the optional cloud prefetch covers the whole list, appended
        // system entries included, and then ON_BEGIN is posted.
        if (nextIndex == 0) {
            LocalConfigStore localPref = new LocalConfigStore(mContext);
            if (NetworkUtils.isNetworkAvaialble(mContext) && "1".equals(localPref.getAcsScanType())) {
                CloudScanEngine engineService = new CloudScanEngine(mContext, null);
                engineService.setConnectTimeout(20000);
                engineService.setReadTimeout(20000);
                // Runs synchronously on the calling thread with 20-second connect and read
                // timeouts; results are stored by path for the handler's replacement step.
                List results = engineService.scan(fileList, false, 0, "2");
                if (results != null) {
                    Iterator iterator = results.iterator();
                    while (iterator.hasNext()) {
                        FileScanResult result = (FileScanResult) iterator.next();
                        bdeResult.put(result.path, result);
                    }
                    LoggerUtils.i("avscan",
                            " localscan task fileList size : " + fileList.size() + " ; bdeResult size : " + bdeResult.size() + " ; mSysList size : "
                                    + mSysList.size());
                }
            }

            if (mHandler != null) {
                mHandler.sendEmptyMessage(ON_BEGIN);
            }
        }

        // Guards an already exhausted list; lists from createTask are non-empty, so normally the
        // check after nextIndex++ ends the task.
        if (nextIndex >= fileList.size()) {
            endTask();
        } else {
            // scan begin
            String path = (String) fileList.get(nextIndex);
            String md5 = null;
            // APK files are hashed through CommonConst.readApk and other files by MD5 of the whole
            // file; an empty hash skips both the cache lookup and the cache save.
            if (path.endsWith(".apk")) {
                md5 = CommonConst.readApk(path);
            } else {
                md5 = MD5Util.getMD5(new File(path));
            }
            if (!TextUtils.isEmpty(md5)) {
                scanres = mDB.getResult(md5);
            }
            // On a cache miss the engine scans the file, and only OK or HAVE_VIRUS outcomes are
            // cached, so path errors and engine-not-working results are scanned again next time.
            if (scanres == null) {
                scanres = engine.scanAFile(path, md5);
                if (!TextUtils.isEmpty(md5) && (scanres.resultCode == FileScanResultCode.FILE_SCAN_RESULT_CODE_OK || scanres.resultCode == FileScanResultCode.FILE_SCAN_RESULT_CODE_HAVE_VIRUS)) {
                    mDB.saveResult(md5, scanres);
                }
            } else {
                // Cached results are keyed by hash, so the stored path may belong to another file
                // with identical content; it is overwritten with the current path.
                scanres.path = path;
            }

            if (mListener != null && mHandler != null) {
                boolean sendProgress = true;
                boolean containSystemResult = false;
                try {
                    String scanRegion = pref.getScanRegion();
                    if (!TextUtils.isEmpty(scanRegion)) {
                        int regionInt = Integer.parseInt(scanRegion);
                        LoggerUtils.i("avscan",
                                " Task on progress isContainSystemApp : " + isContainSystemApp + " ; scanRegion : " + scanRegion);
                        // Applies only when this task appended system paths: bit 1 hides them from
                        // progress, and otherwise bit 2 reports them and counts them in the total.
                        // Bit 1 wins when both bits are set.
                        if (!isContainSystemApp) {
                            if (!TextUtils.isEmpty(scanRegion)) {
                                if ((regionInt & 1) != 0) {
                                    if (mSysList.contains(path)) {
                                        sendProgress = false;
                                        // Hidden entries are counted so that later positions stay
                                        // consecutive; a hidden entry at index 0 is not counted.
                                        if (nextIndex != 0) {
                                            mHiddenSysCount++;
                                        }
                                    } else {
                                        sendProgress = true;
                                    }
                                } else if ((regionInt & 2) != 0) {
                                    sendProgress = true;
                                    containSystemResult = true;
                                } else {
                                    sendProgress = true;
                                }
                            }
                        }
                    } else {
                        sendProgress = true;
                    }

                } catch (Exception e) {
                    if (ScanConfig.debugMode) {
                        e.printStackTrace();
                    }
                }

                if (sendProgress) {
                    LoggerUtils.i("avscan",
                            " Task on progress mHiddenSysCount : " + mHiddenSysCount + " ; nextIndex : " + nextIndex + " ; fileList size : "
                                    + fileList.size() + " ; mSysList size : " + mSysList.size());
                    // arg1 is the visible position and arg2 the visible total. Example: with 3
                    // user paths and 2 system paths, bit 1 gives positions 0 to 2 of 3, and bit 2
                    // alone gives positions 0 to 4 of 5.
                    Message msg = mHandler.obtainMessage(ON_PROGRESS, nextIndex - mHiddenSysCount, containSystemResult ? fileList.size() : fileList.size() - mSysList.size(),
                            scanres);
                    mHandler.sendMessage(msg);
                }
            }

            // Incrementing before the check makes the last file trigger endTask right after its
            // progress is posted.
            nextIndex++;
            if (nextIndex >= fileList.size()) {
                endTask();
            }
        }
    }

    /**
     * cancel this task
     */
    public void cancel() {
        // Only the flag and the ON_CANCEL callback are set here; scanNext itself does not read
        // isCanceled.
        isCanceled = true;
        if (mListener != null && mHandler != null) {
            mHandler.sendEmptyMessage(ON_CANCEL);
        }
    }

    /**
     * end the task
     */
    protected void endTask() {
        // Hands the task back to the engine before ON_END is posted; the ON_END handler then
        // starts the sample upload.
        engine.finishTask(this);
        if (mListener != null && mHandler != null) {
            mHandler.sendEmptyMessage(ON_END);
        }
    }
}
