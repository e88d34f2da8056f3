/*
 * Callback passed to IScanEngine.release; onRelease runs before the engine actually frees its
 * resources.
 */
package com.baidu.security.scansdk.localscan;

/**
 * 调起IScanEngine的release函数后，如果传入的参数为false时，就不再立即释放，需要手动设释放动作，
 * 可在选择合适的时候调起IScanEngine的release函数，如果设置了本接口，则系统会在真正释放资源（onRelease被触发）之前，提前知会调用者。
 */
public interface ScanEngineReleaseListener {
    
    void onRelease();
    
}
