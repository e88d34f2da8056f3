/*
 * Tags the current thread's network traffic so that Android's TrafficStats counts it under one of
 * the listed codes. Callers set a tag before a request and clear it in a finally block afterwards.
 * In debug builds, setting a tag while an earlier one is still in place logs the old value and
 * dumps the stack, which shows where the earlier tag was not cleared.
 */
package com.baidu.security.samplewanted.common;

import android.net.TrafficStats;
import android.os.Build;

import com.baidu.security.scansdk.common.CommonConst;

/**
 * 流量统计规范流量流程帮助类
 */
public class TrafficStatsUtils {
    private static final String TAG = "avscan";
    private static final boolean TAG_ENABLED = true;
    private static final boolean DEBUG = CommonConst.DEBUG;

    /**
     * These are the values callers pass to setThreadStatsTag. SampleWantedEngine uses
     * TAG_ANTIVIRUS_GETSAMPLELIST for list fetches and TAG_ANTIVIRUS_VERIFY for verification.
     */
    public static final int TAG_SECURITYENGINE_SENDINSTALLINFO           = 0x20008;
    public static final int TAG_SECURITYENGINE_CLOUDSCAN                 = 0x20003;
    public static final int TAG_SECURITYENGINE_GETBLACKWHITELIST         = 0x20009;
    public static final int TAG_SECURITYENGINE_DOWNLOADFILE_DIFFFILE     = 0x2000b;
    public static final int TAG_SECURITYENGINE_DOWNLOADFILE_LIBFILE      = 0x2000a;

    public static final int TAG_SECURITYENGINE_UPLOADSCANRESULT          = 0x20007;
    public static final int TAG_SECURITYENGINE_GETDESCRIPTIONBYMALWARENAME = 0x20004;
    public static final int TAG_SECURITYENGINE_UPDATELOCALSCANLIBRARY    = 0x20005;
    public static final int TAG_SECURITYENGINE_BDESCAN                  = 0x2000d;

    public static final int TAG_SECURITYENGINE_UPDATELOCALSCANENGINE     = 0x20006;
    public static final int TAG_SECURITYENGINE_DOWNLOADFILE_ZIPEDENGINEFILE = 0x2000c;

    public static final int TAG_ANTIVIRUS_GETSAMPLELIST                  = 0x20000;
    public static final int TAG_ANTIVIRUS_VERIFY                     = 0x20001;
    public static final int TAG_ANTIVIRUS_UPLOAD                     = 0x20002;

    /**
     * 设置标识
     * @param tag 标识
     */
    public static void setThreadStatsTag(int tag) {
        // When TAG_ENABLED is false or the API level is below 15, the call does nothing and
        // traffic goes untagged.
        if (TAG_ENABLED && Build.VERSION.SDK_INT >= 15) {
            if (DEBUG) {
                LoggerUtils.i(TAG, "set tag 0x"
                        + Integer.toHexString(tag) + " for "
                        + Thread.currentThread().getName());
                int origTag = TrafficStats.getThreadStatsTag();
                // Both 0 and -1 count as "no tag set", so only some other value triggers the
                // warning.
                if (origTag != 0 && origTag != -1) { // default tag
                    // 上一个标识尚未删除，故此处出现了上一个标识
                    LoggerUtils.i(
                            TAG,
                            "Bad logic! traffic tag already set: 0x"
                                    + Integer.toHexString(origTag));
                    Thread.dumpStack();
                }
            }
            // The new tag replaces any earlier one even when the warning fired. Tags stay on the
            // thread until cleared, so every set needs a matching clearThreadStatsTag.
            TrafficStats.setThreadStatsTag(tag);
        }
    }
    /**
     * 移除标识
     */
    public static void clearThreadStatsTag() {
        if (TAG_ENABLED && Build.VERSION.SDK_INT >= 15) {
            if (DEBUG) {
                LoggerUtils.i(TAG, "clearThreadStatsTag");
            }
            // Without this call, later traffic on the same thread, such as a pooled worker, would
            // still be counted under the old tag.
            TrafficStats.clearThreadStatsTag();
        }
    }
}
