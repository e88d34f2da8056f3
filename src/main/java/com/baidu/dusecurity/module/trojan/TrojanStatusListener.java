package com.baidu.dusecurity.module.trojan;

/**
 * Callback for silent, upgraded silent and cancelled scans.
 */
public interface TrojanStatusListener {

    /**
     * 静默扫描
     */
    void onSilentScan();

    /**
     * 升级版静默扫描
     */
    void onUpgradedSilentScan();

    /**
     * 取消扫描
     */
    void onScanCancel();
}
