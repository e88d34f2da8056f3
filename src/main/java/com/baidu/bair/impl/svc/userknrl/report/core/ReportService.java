/*
 * Hands out one Reporter per application identifier, creating it on first request and reusing it
 * afterwards. A null AppSoftInfo falls back to the framework's own softInfo. getReporter is
 * synchronized so that concurrent callers for the same identifier share one instance.
 */
package com.baidu.bair.impl.svc.userknrl.report.core;

import android.content.Context;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.report.IReportSvc;
import com.baidu.bair.ext.svc.report.IReporter;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl.SvcFrameworkHolder;

import java.util.HashMap;
import java.util.Map;

public final class ReportService implements IReportSvc {

    private Context           context;
    private Map               reporters;

    public ReportService() {
        context = null;
        reporters = new HashMap();
    }

    @Override
    public final synchronized IReporter getReporter(AppSoftInfo appInfo) {
        if (appInfo == null) {
            appInfo = SvcFrameworkHolder.getInstance().softInfo;
        }

        String key = appInfo.getIdentifier();
        IReporter reporter = (IReporter) reporters.get(key);

        if (reporter == null) {
            // The context is captured at creation, so a reporter created before Init keeps a null
            // context even after Init runs.
            reporter = new Reporter(this.context, appInfo);
            reporters.put(key, reporter);
        }
        return reporter;
    }

    @Override
    public final int Init(Context mcontext) {
        context = mcontext;
        return 0;
    }

    @Override
    public final void UnInit() {

    }
}
