/*
 * Returns the local scan engine as an IScanEngine, taken from LocalScanEngine.getInstance, the
 * same accessor Task uses for its engine.
 */
package com.baidu.security.scansdk.localscan;

import android.content.Context;

import com.baidu.security.scansdk.core.LocalScanEngine;

/**
 * ScanEngineFactory class
 * 获取本地扫描引擎实例的工厂
 *
 */
public class ScanEngineFactory {

    /**
     * 该函数用于获得本地扫描引擎实例对象
     *
     * @param context
     * @return
     */
    public static IScanEngine getLocalScanEngine(Context context) {
        IScanEngine engine = LocalScanEngine.getInstance(context);
        return engine;
    }
}
