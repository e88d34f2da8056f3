/*
 * Writes debug and error messages under one fixed tag to the framework's log service, fetched on
 * first use and cached in a static field.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.util;

import com.baidu.bair.ext.svc.log.ILogSvc;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

public final class HttpLog {
    private static ILogSvc logger;

    public static void debug(String msg) {
        if (logger == null) {
            logger = SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc();
        }
        logger.d("Bair_HttpNetwork", msg);
    }

    public static void error(String msg) {
        if (logger == null) {
            logger = SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc();
        }
        logger.e("Bair_HttpNetwork", msg);
    }
}
