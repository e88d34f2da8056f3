/*
 * Holds mutable static defaults for the report command id, cache name and protocol version.
 */
package com.baidu.bair.impl.svc.userknrl.report.core;

public final class ReportConfig {

    public static int     reportCmdId = 401;
    public static String  cacheName = "reportcache";
    public static String  protocolVersion = "3";

}
