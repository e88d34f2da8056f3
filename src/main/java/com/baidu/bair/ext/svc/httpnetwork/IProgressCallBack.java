/*
 * Callback reporting transfer progress: count so far, total size and bps.
 */
package com.baidu.bair.ext.svc.httpnetwork;

public interface IProgressCallBack {

    void onProgress(long countSoFar, long totalSize, long bps);

}
