/*
 * Callbacks through which WholeScanEngine reports cloud results, local scan start and progress,
 * and the end of a scan, all on the main thread.
 */
package com.baidu.security.scansdk.wholescan;

import com.baidu.security.scansdk.model.FileScanResult;

import java.util.List;

public interface WholeScanListener {
    void onBeginLocalScan(int scanTaskResult, List fileList);

    void onCloudScanResult(List results);

    void onEnd();

    void onLocalScanProgress(int percent, int currentFile, FileScanResult result);
}
