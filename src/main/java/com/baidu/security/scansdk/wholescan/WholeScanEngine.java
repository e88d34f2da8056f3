/*
 * Runs a whole scan over a fixed file list in two stages: an optional cloud scan, then a local
 * scan of the files the cloud could not classify. start does the work on the calling thread and
 * reports each stage through a Handler on the main looper, so WholeScanListener callbacks arrive
 * on the main thread. cancel is not synchronized and can run while start is in progress. start
 * checks the canceled flag between stages and sends the end message when it finds the flag set.
 */
package com.baidu.security.scansdk.wholescan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.security.scansdk.cloudscan.CloudScanEngine;
import com.baidu.security.scansdk.core.LocalScanEngine;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant;
import com.baidu.security.scansdk.localscan.ScanTaskListener;
import com.baidu.security.scansdk.localscan.Task;
import com.baidu.security.scansdk.model.FileScanResult;

import java.util.ArrayList;
import java.util.List;

public class WholeScanEngine {
    private WholeScanListener mCurrentListener;
    private CloudScanEngine mEngine;
    private List mFileList;
    private boolean mIsCanceled = false;
    private Task mTask;
    private Context mContext;

    /**
     * The list is copied, so later changes to the caller's list do not affect the scan.
     */
    public WholeScanEngine(Context context, WholeScanListener currentWholeScanListener, List fileList) {
        this.mContext = context;
        this.mEngine = new CloudScanEngine(this.mContext, null);
        this.mCurrentListener = currentWholeScanListener;
        this.mFileList = new ArrayList();
        this.mFileList.addAll(fileList);
    }

    /**
     * Each call resets the cancel flag and scans a fresh copy of the file list, so the engine can
     * be started again.
     */
    public synchronized void start(boolean useCloudScan) {
        this.mIsCanceled = false;
        final List<String> mLocalFileList = new ArrayList<>();
        mLocalFileList.addAll(this.mFileList);
        // Messages: 0 cloud result, 1 local scan begin, 2 local progress, 3 end
        final Handler handler = new Handler(this.mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages are dropped when no listener was given.
                if (WholeScanEngine.this.mCurrentListener != null) {
                    switch (msg.what) {
                        case 0:
                            WholeScanEngine.this.mCurrentListener.onCloudScanResult((List) msg.obj);
                            break;
                        case 1:
                            WholeScanEngine.this.mCurrentListener.onBeginLocalScan(msg.arg1, (List) msg.obj);
                            break;
                        case 2:
                            WholeScanEngine.this.mCurrentListener.onLocalScanProgress(msg.arg1, msg.arg2, (FileScanResult) msg.obj);
                            break;
                        case 3:
                            WholeScanEngine.this.mCurrentListener.onEnd();
                            LocalScanEngine.getInstance(WholeScanEngine.this.mContext).setIsCloudHideSysSet(false);
                            break;
                    }
                    super.handleMessage(msg);
                }
            }
        };
        if (this.mIsCanceled) {
            handler.sendEmptyMessage(3);
        } else {
            List cloudReplyList = null;
            if (useCloudScan) {
                cloudReplyList = this.mEngine.scan(mLocalFileList, 3);
            }
            // Sent even without cloud scanning, in which case the listener gets
            // onCloudScanResult(null).
            handler.sendMessage(Message.obtain(handler, 0, cloudReplyList));
            if (cloudReplyList != null) {
                for (FileScanResult result : (List<FileScanResult>) cloudReplyList) {
                    // Files the cloud graded as anything but UNKNOWN are taken out of the local
                    // list; remove drops only the first copy of a path listed twice.
                    if (!result.riskGrade.equals(LocalScanEngineConstant.RiskGrade.UNKNOWN) && mLocalFileList.contains(result.path)) {
                        mLocalFileList.remove(result.path);
                    }
                }
            }
            if (this.mIsCanceled) {
                handler.sendEmptyMessage(3);
            } else if (mLocalFileList.size() > 0) {
                // The task's listener forwards progress as message 2 and both end and cancel as
                // message 3, so the listener's onEnd reports either outcome.
                this.mTask = Task.createTask(this.mContext, Integer.MAX_VALUE, mLocalFileList, new ScanTaskListener() {
                    @Override
                    public void onProgress(int percent, int currentFile, FileScanResult result) {
                        handler.sendMessage(Message.obtain(handler, 2, percent, currentFile, result));
                    }

                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onEnd() {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onContinue() {
                    }

                    @Override
                    public void onCancel() {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onBegin() {
                    }
                });
                if (this.mIsCanceled) {
                    handler.sendEmptyMessage(3);
                } else {
                    if (useCloudScan) {
                        this.mTask.skipBWMarch = true;
                    }
                    // Message 1 is sent only after scanTask returns, carrying its result code and
                    // the files handed to the local scan; a nonzero code also sends the end
                    // message at once.
                    int scanTaskResult = LocalScanEngine.getInstance(this.mContext).scanTask(this.mTask);
                    handler.sendMessage(Message.obtain(handler, 1, scanTaskResult, 0, mLocalFileList));
                    if (scanTaskResult != 0) {
                        handler.sendEmptyMessage(3);
                    }
                }
            } else {
                // Nothing is left for the local stage, for example when the cloud graded every
                // file, so the scan ends here.
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Cancels whichever engines exist and then sets the flag; a task created after this call is
     * stopped by the flag check in start before it is submitted.
     */
    public void cancel() {
        if (this.mEngine != null) {
            this.mEngine.cancelScan();
        }
        if (this.mTask != null) {
            LocalScanEngine.getInstance(this.mContext).cancelTask(this.mTask);
        }
        this.mIsCanceled = true;
    }
}
