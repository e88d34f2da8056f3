/*
 * Static helpers over the TrojanScanManager singleton. They add and remove TrojanScanListener
 * entries in its observers list, held as weak references, and cancel the running scan. Cancelling
 * marks the manager finished, then sends its taskId to the remote antivirus service through
 * ScanClient.
 */
package com.baidu.dusecurity.module.trojan.controller;

import android.os.RemoteException;

import com.baidu.dusecurity.module.trojan.TrojanScanListener;
import com.baidu.dusecurity.module.trojan.manager.TrojanScanManager;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.client.ScanClient;

import java.lang.ref.WeakReference;

/**
 * 流氓软件扫描控制器
 * 管理扫描监听的注册和扫描的取消
 */
public final class TrojanScanController {
    /**
     * 添加扫描进度的回调
     *
     * @param listener 扫描监听
     */
    public static void addListener(final TrojanScanListener listener) {
        TrojanScanManager manager = TrojanScanManager.getInstance();
        if (listener != null) {
            // Compares by identity; a listener already present is not added a second time.
            for (int i = 0; i < manager.observers.size(); i++) {
                if (((WeakReference) manager.observers.get(i)).get() == listener) {
                    return;
                }
            }
            // Appends at the end, so listeners keep registration order. The weak reference lets a
            // listener be collected without removeListener, which leaves a cleared entry in the
            // list.
            manager.observers.add(manager.observers.size(), new WeakReference(listener));
        }
    }

    /**
     * 移除扫描进度的回调
     *
     * @param listener 扫描监听
     */
    public static void removeListener(final TrojanScanListener listener) {
        TrojanScanManager manager = TrojanScanManager.getInstance();
        if (listener != null) {
            for (int i = 0; i < manager.observers.size(); i++) {
                if (((WeakReference) manager.observers.get(i)).get() == listener) {
                    // Only the first match is removed; the duplicate check in addListener keeps
                    // each listener in the list once.
                    manager.observers.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * 取消扫描
     */
    public static void cancelScan() {
        TrojanScanManager manager = TrojanScanManager.getInstance();
        // finished is set before the remote call, so it stays set even when the call throws
        // RemoteException.
        manager.finished = true;
        ScanClient client = (ScanClient) AntivirusManager.getClient(AppContext.context);
        int scanId = manager.taskId;
        try {
            client.getRemoteService().setMode(scanId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
