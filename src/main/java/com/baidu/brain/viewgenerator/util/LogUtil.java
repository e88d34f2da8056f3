/*
 * Sends info and error messages to SvcFramework's log service, each under the shared tag
 * "viewgenerator:".
 */
package com.baidu.brain.viewgenerator.util;

import com.baidu.bair.ext.svc.SvcFramework;

public final class LogUtil
{

    public static String tag = "viewgenerator:";


    public static void logError( String errmsg )
    {
        SvcFramework.getInstance().getLogService().e(tag,errmsg);
    }

    public static void logInfo( String info )
    {
        SvcFramework.getInstance().getLogService().i(tag,info);

    }

}
