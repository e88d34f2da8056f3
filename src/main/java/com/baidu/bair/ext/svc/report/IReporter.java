/*
 * Reporter that sends report data once or records it under a command id, subject to an optional
 * filter.
 */
package com.baidu.bair.ext.svc.report;

public interface IReporter
{
    void setReportFilter(IReportFilter iReportFilter);

    boolean sendOnce(ReportData reportData);

    void record(ReportData reportData, int cmdid);
}
