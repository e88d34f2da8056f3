/*
 * Report filter that leaves every decision to ReportConfig.isEnabled, so the event's current off
 * switch decides whether a report passes.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.svc.report.IReportFilter;

/**
 * Lets a report through unless the report settings switch its event off.
 */
final class ReportFilter implements IReportFilter {
    private final ReportConfig config;

    ReportFilter(ReportConfig config) {
        this.config = config;
    }

    @Override
    public boolean canReport(int cmdid) {
        return config.isEnabled(cmdid);
    }
}
