/*
 * Runs one DataReporter.send on its own thread. It first tries sendOnce on the main data. If that
 * fails, it records the main data and any tag data instead. If it succeeds, it tries to send the
 * tag data as well.
 */
package com.baidu.security.datareport;

import com.baidu.bair.ext.svc.report.ReportData;

class ReportSender implements Runnable
{
    final DataReporter reporter;
    final ReportData data;
    final Object[] args;
    
    ReportSender(DataReporter reporter, ReportData data, Object[] args)
    {
        this.reporter = reporter;
        this.data = data;
        this.args = args;
    }
    
    public void run()
    {
        // not sent
        if (!(reporter.reporter.sendOnce(data)))
        {
            // just record it
            reporter.reporter.record(data, 0x00000FFE);
            // tag 记录
            if (reporter.hasValidKeys(args))
            {
                // also record tag here
                ReportData tagd = reporter.buildTagData(args);
                reporter.reporter.record(tagd, 0x00000FFE);
            }
        }
        else
        {
            // also try to post tag data
            if (reporter.hasValidKeys(args))
            {
                ReportData tagd = reporter.buildTagData(args);
                // The result is not checked here, so a failed tag send is not recorded, unlike the
                // failure path above.
                reporter.reporter.sendOnce(tagd);
            }
        }
        
    }
}
