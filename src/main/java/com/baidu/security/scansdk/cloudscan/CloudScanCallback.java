/*
 * Callback contract of a cloud scan. The returned ints' meaning depends on the engine.
 */
package com.baidu.security.scansdk.cloudscan;

import java.util.List;

/**
 * What CloudScanEngine reports of a cloud scan (status 1 error, 2 cancelled, 3 done).
 */
public interface CloudScanCallback {
    int onStart(int count);

    int onProgress(int current, int total);

    int onFinish(int status, List results, int code);
}
