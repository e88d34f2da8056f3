package com.baidu.dusecurity.module.trojan;

/**
 * 防毒进度回调
 */
public interface ScanProgressListener {
    /**
     * 扫描开始
     */
    void onAnimationFinished();

    /**
     * 更新扫描进度
     */
    void onBackFinished();

    /**
     * 扫描完成
     */
    void onFadeFinished();
}
