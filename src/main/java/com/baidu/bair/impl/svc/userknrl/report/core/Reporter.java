/*
 * Sends or records report JSON for one application, gated by an optional filter keyed on the first
 * key of the JSON. sendOnce builds a header with ReportBuilder and the configured protocol
 * version, packs it with the body, and posts it gzip-compressed to the framework's service URL. It
 * then counts the attempt in ReportStatistics by network type. record skips the network and passes
 * the data to StatReporter instead.
 */
package com.baidu.bair.impl.svc.userknrl.report.core;

import android.content.Context;
import android.os.Looper;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.report.IReportFilter;
import com.baidu.bair.ext.svc.report.IReporter;
import com.baidu.bair.ext.svc.report.ReportData;
import com.baidu.bair.impl.common.ArgChecker;
import com.baidu.bair.impl.report.data.ReportBuilder;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl.SvcFrameworkHolder;
import com.baidu.bair.impl.svc.softinfo.StatReporter;
import com.baidu.bair.impl.svc.userknrl.report.cache.ReportCache;
import com.baidu.bair.impl.svc.userknrl.upload.gzip.post.GzipPoster;

import java.io.IOException;

public final class Reporter implements IReporter {

    AppSoftInfo             appInfo;
    public String  softId;
    public String  softVersion;
    public String  supplyId;
    public String  appLang;

    public Context context;
    public IReportFilter filter;

    /**
     * The app fields are read once here, so softId, softVersion, supplyId and appLang keep those
     * values unless reassigned.
     */
    public Reporter(Context mcontext, AppSoftInfo fetchedappInfo) {
        filter = null;
        context = mcontext;
        appInfo = fetchedappInfo;
        softId = appInfo.getSoftid();
        softVersion = appInfo.getSoftversion();
        supplyId = appInfo.getSupplyid();
        appLang = appInfo.getAppLang();
    }

    @Override
    public final boolean sendOnce(ReportData rdata) {

        boolean result = false;
        ArgChecker.checkNotNull(rdata);

        // Calling from the main looper thread always throws, before any filtering or network
        // check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Cannot be invokded in UI thread");
        }

        int cmd = ReportCache.parseFirstKey(rdata.getJsonStr());
        // With no filter every command is allowed; a filtered command returns false and updates no
        // counter.
        if (filter == null || filter.canReport(cmd)) {
            try {

                int state = SvcFrameworkHolder.getInstance().getNetMonitorSvc().getCurNetType();
                // Posting happens only when the current type has a bit of 0xffe set. For a type of
                // 0 or 1 nothing is sent, and the call is counted as a failure below.
                if ((state & 0xffe) != 0) {

                    ReportBuilder msgHead = new ReportBuilder(ReportConfig.protocolVersion);
                    msgHead.fillParams(context, appInfo, "");

                    String header = msgHead.toJsonString();
                    byte[] playoad = ReportBuilder.packPayload(header.getBytes(), rdata.getJsonStr().getBytes());

                    // An IOException from packing or posting is caught and leaves result false, so
                    // it counts as a failure.
                    result = GzipPoster.postGzip(SvcFrameworkHolder.getInstance().runtime.getServiceUrl(),
                                                 playoad);
                    SvcFrameworkHolder.getInstance().getLogSvc()
                                      .d("Bair_Report_Reporter", "sendOnce header:" + header);
                    SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_Report_Reporter",
                                                                   "sendOnce body:" + rdata.getJsonStr());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (result) {
                SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_Report_Reporter", "sendOnce success");
                // The type is queried again here and may differ from the one used above. Keys
                // 1000, 1002 and 1004 count every attempt, and 1001, 1003 and 1005 count only
                // successes. The pair is chosen by whether the type has the 2 bit, else any 0xffc
                // bit, else neither. For example, a successful post with the 2 bit set adds 1 to
                // both 1000 and 1001.
                if ((SvcFrameworkHolder.getInstance().getNetMonitorSvc().getCurNetType() & 2) != 0) {
                    ReportStatistics.getInstance().increment(1000, 1);
                    ReportStatistics.getInstance().increment(1001, 1);
                } else if ((SvcFrameworkHolder.getInstance().getNetMonitorSvc().getCurNetType() & 0xffc) != 0) {
                    ReportStatistics.getInstance().increment(1002, 1);
                    ReportStatistics.getInstance().increment(1003, 1);
                } else {
                    ReportStatistics.getInstance().increment(1004, 1);
                    ReportStatistics.getInstance().increment(1005, 1);
                }
            } else {
                SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_Report_Reporter", "sendOnce failed");
                if ((SvcFrameworkHolder.getInstance().getNetMonitorSvc().getCurNetType() & 2) != 0) {
                    ReportStatistics.getInstance().increment(1000, 1);
                } else if ((SvcFrameworkHolder.getInstance().getNetMonitorSvc().getCurNetType() & 0xffc) != 0) {
                    ReportStatistics.getInstance().increment(1002, 1);
                } else {
                    ReportStatistics.getInstance().increment(1004, 1);
                }
            }
        } else {
            SvcFrameworkHolder.getInstance().getLogSvc()
                              .d("Bair_Report_Reporter", "sendOnce cmdid is filtered:" + cmd);
        }
        return result;

    }

    @Override
    public final void record(ReportData rdata, int cmdId) {

        // The filter sees the first JSON key, but StatReporter receives the caller's cmdId, which
        // need not match it. Unlike sendOnce, there is no main-thread check here.
        int cmd = ReportCache.parseFirstKey(rdata.getJsonStr());
        if (filter == null || filter.canReport(cmd)) {
            SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_Report_Reporter", "user call record");
            StatReporter.getInstance();
            StatReporter.reportInfo(cmdId, appInfo, rdata.getJsonStr());
        } else {
            SvcFrameworkHolder.getInstance().getLogSvc()
                              .d("Bair_Report_Reporter", "record cmdid is filtered:" + cmd);
        }
    }

    @Override
    public final void setReportFilter(IReportFilter mfilter) {

        // Passing null removes filtering and lets every command through.
        filter = mfilter;

    }
}
