package com.baidu.dusecurity.module.trojan;

import com.baidu.xsecurity.core.antivirus.Risk;

/**
 * 流氓软件全盘扫描的监听接口
 */
public interface TrojanScanListener {
    /**
     * 扫描开始
     */
    void resetScanCounters();

    /**
     * 扫描进度
     */
    void onScanProgress(int progress);

    /**
     * 扫描进度
     */
    void onScanningItem(String pkg);

    /**
     * 扫描结束
     */
    void onRiskFound(Risk risk);

    /**
     * remove一个扫描安装包途中被删除,得到的pkg = null
     */
    void onScanFinish();

    /**
     * 扫描取消
     */
    void onScanError(int progress);
}
