/*
 * Check that decides, for each command id, whether a report may be sent.
 */
package com.baidu.bair.ext.svc.report;

public interface IReportFilter
{
    boolean canReport(int cmdid);
}
