/*
 * Logs debug lines under the tag Bair_Rpc, fetching the framework's log service on first use and
 * caching it in a field that ResponseCallback also reads.
 */
package com.baidu.bair.impl.svc.rpc;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.log.ILogSvc;

public final class LogHelper {
    static ILogSvc logService = null;
    
    public static void logDebug(final String info) {
        String tag = "Bair_Rpc";
        if (logService == null) {
            logService = SvcFramework.getInstance().getLogService();
        }
        logService.d(tag, info);
    }

}
