/*
 * Passes each scan-engine callback on as a numbered message on TrojanScanManager's static handler,
 * which handles it in onMessage: 2 for scan start, 4 for a found risk, 5 for onProgress, 8 for an
 * error and 10 for the item being scanned. The handler exists only after
 * TrojanScanManager.getInstance() has run.
 */
package com.baidu.dusecurity.module.trojan.manager;

import android.os.Message;

import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.ScanCallback;

public final class TrojanScanCallback implements ScanCallback {
    final TrojanScanManager manager;

    public TrojanScanCallback(TrojanScanManager paramTrojanScanManager) {
        manager = paramTrojanScanManager;
    }

    @Override
    public final void onFileScanned(int taskid, int totalFiles) {
        new StringBuilder("mScanCallback -> onScanStart，Taskid=")
                .append(String.valueOf(taskid)).append("** count")
                .append(String.valueOf(totalFiles)).toString();
        DebugLog.verbose();
        // Stored before message 2 is sent, so the tick logic has the total ready to compute
        // percentages.
        this.manager.totalCount = totalFiles;
        TrojanScanManager.handler.sendEmptyMessage(2);
    }

    @Override
    public final void onRiskFound(Risk risk) {
        Message msg = TrojanScanManager.handler.obtainMessage();
        msg.what = 4;
        msg.obj = risk;
        TrojanScanManager.handler.sendMessage(msg);
    }

    @Override
    public final void onProgress(int taskid) {
        new StringBuilder("mScanCallback -> onScanFinish，Taskid = ")
                .append(String.valueOf(taskid)).toString();
        DebugLog.verbose();
        TrojanScanManager.handler.sendEmptyMessage(5);
    }

    @Override
    public final void onError(int taskid, int errorCode) {
        new StringBuilder("mScanCallback -> onError，taskId=")
                .append(String.valueOf(taskid)).append("***")
                .append(String.valueOf(errorCode)).toString();
        DebugLog.verbose();
        Message msg = TrojanScanManager.handler.obtainMessage();
        msg.what = 8;
        // The error code travels in arg1; the risk and package objects of the other messages
        // travel in obj.
        msg.arg1 = errorCode;
        TrojanScanManager.handler.sendMessage(msg);
    }

    @Override
    public final void onFileStarted(String pkg) {
        Message msg = TrojanScanManager.handler.obtainMessage();
        msg.what = 10;
        msg.obj = pkg;
        TrojanScanManager.handler.sendMessage(msg);
    }
}
