/*
 * Starts a scan on its own thread: it asks the antivirus ScanClient service for a new scan using
 * the manager's scanMode and callback, and stores the returned task id in the manager. A task id
 * of -1 leads to a runnable being posted on the manager's shared handler.
 */
package com.baidu.dusecurity.module.trojan.manager;

import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.client.ScanClient;

public final class ScanStarter extends Thread {
    final TrojanScanManager manager;
    public ScanStarter(TrojanScanManager paramTrojanScanManager) {
        super();
        manager = paramTrojanScanManager;
    }
    @Override
    public final void run() {
        // scanMode and callback are read only when the thread runs, so they must be set on the
        // manager before start() to take effect.
        this.manager.taskId = ((ScanClient) AntivirusManager
                .getService(AppContext.context)).startScan(
                this.manager.scanMode, this.manager.callback);
        new StringBuilder(" ")
                .append(String.valueOf(this.manager.taskId)).toString();
        DebugLog.debug();
        if (this.manager.taskId == -1) {
            TrojanScanManager.handler.post(new Runnable() {
                @Override
                public final void run() {
                }
            });
        }
    }
}
