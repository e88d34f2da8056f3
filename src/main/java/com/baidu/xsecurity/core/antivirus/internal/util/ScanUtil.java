/*
 * Static helper that reports whether scanning may proceed, as the opposite of
 * DeviceState.isScanBlocked; each branch only logs and sets the result.
 */
package com.baidu.xsecurity.core.antivirus.internal.util;

import android.content.Context;

import com.baidu.xsecurity.common.util.device.DeviceState;
import com.baidu.xsecurity.common.util.log.DebugLog;

public final class ScanUtil {
    private static final String TAG = ScanUtil.class.getSimpleName();

    /**
     * The private constructor stops instantiation, since the class has only static members.
     */
    private ScanUtil() {
    }

    public static boolean canScan(Context context) {
        boolean allowed;
        if (!DeviceState.isScanBlocked(context)) {
            DebugLog.debug();
            allowed = true;
        } else {
            DebugLog.debug();
            allowed = false;
        }
        return allowed;
    }
}
