/*
 * Plain callbacks with no Binder behind them, through which ids, counts, error codes, file paths
 * and found Risk objects reach the caller.
 */
package com.baidu.xsecurity.core.antivirus;

/**
 * What a ScanClient caller hears of its scan.
 */
public interface ScanObserver {
    void onFileScanned(int id, int total);

    void onProgress(int id);

    void onRiskFound(Risk risk);

    void onError(int id, int code);

    void onFileStarted(String path);
}
