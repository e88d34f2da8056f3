/*
 * Static helpers that read the local engine's version and upload cached scan samples, each
 * forwarding straight to ScanHelper. Task calls the upload on NetworkExecutor after every ON_END.
 */
package com.baidu.security.scansdk.localscan;

import android.content.Context;

import com.baidu.security.scansdk.core.ScanHelper;

/**
 * LocalScanEngineUtil class
 * 获得本地扫描引擎信息的工具类
 *
 */
public class LocalScanEngineUtil {

    public static final String LOCAL_ENGINE_FILE_NAME = "libacs.so";

    public static final String LOCAL_ENGINE_IMPL_FILE_NAME = "libacs_sdk.so";

    public static final String LOCAL_TRUSTGOJNI_FILE_NAME = "libTordaTiaJni.so";

    /**
     * 该函数用于获得当前扫描引擎的版本号
     *
     * @param context
     * @return
     */
    public static String getCurrentEngineVersion(Context context) {
        String currentLibVersion = ScanHelper.getAcsVersion(context);
        return currentLibVersion;
    }
    
    /**
     * Synchronized on the class, so uploads started by several finished tasks run one at a time.
     */
    protected synchronized static boolean uploadLocalScanResult(Context context){
        return ScanHelper.uploadCachedSamples(context);
    }
}
