/*
 * Static debug and error logging under the fixed tag "Bair_ModuleUpdate". The framework log
 * service is fetched on the first call and cached for later calls.
 */
package com.baidu.bair.impl.svc.moduleupdate2;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.log.ILogSvc;

public final class ModuleUpdateLog
{
    private static ILogSvc logService = null;

    public static void debug(String msg)
    {
        if (logService == null)
        {
            logService = SvcFramework.getInstance().getLogService();
        }
        logService.d("Bair_ModuleUpdate", msg);
    }

    public static void error(String msg)
    {
        if (logService == null)
        {
            logService = SvcFramework.getInstance().getLogService();
        }
        logService.e("Bair_ModuleUpdate", msg);
    }
}
