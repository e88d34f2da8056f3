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
        // The listeners are held weakly, so a listener that is only registered here can be garbage
        // collected; cleared entries are not pruned.
        TrojanScanManager manager = TrojanScanManager.getInstance();
        if (listener != null) {
            for (int i = 0; i < manager.listeners.size(); i++) {
                // The comparison is by identity, which keeps a listener from being registered
                // twice.
                if (((WeakReference) manager.listeners.get(i)).get() == listener) {
                    return;
                }
            }
            manager.listeners.add(manager.listeners.size(), new WeakReference(listener));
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
            for (int i = 0; i < manager.listeners.size(); i++) {
                if (((WeakReference) manager.listeners.get(i)).get() == listener) {
                    manager.listeners.remove(i);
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
        // The flag is set before the remote cancel, so it stays set even if the binder call fails.
        manager.cancelled = true;
        ScanClient client = (ScanClient) AntivirusManager.getClient(AppContext.context);
        int scanId = manager.scanId;
        try {
            client.getService().cancelScan(scanId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
