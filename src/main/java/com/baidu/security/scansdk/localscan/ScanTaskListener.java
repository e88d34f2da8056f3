package com.baidu.security.scansdk.localscan;

import com.baidu.security.scansdk.model.FileScanResult;

/**
 * 扫描任务监听接口
 *
 */
public interface ScanTaskListener {

    /**
     * 当任务开始的时候回调该函数
     */
    void onBegin();

    /**
     * 当任务结束的时候回调该函数，此函数将在onProgress函数之后被调用
     */
    void onEnd();

    /**
     * 当任务扫描到某一文件后会回调此函数，可通过此函数获得当前扫描文件及结果
     */
    void onProgress(int position, int totalCount, FileScanResult result);

    /**
     * 当任务被取消时，回调该函数<br>
     */
    void onCancel();

    /**
     * 当任务被暂停时，回调该函数<br>
     */
    void onPause();

    /**
     * 当任务恢复时，回调该函数<br>
     */
    void onContinue();
}
