/*
 * Wakes all threads waiting on ReportCache's lock whenever the network type changes, whatever the
 * new type is.
 */
package com.baidu.bair.impl.svc.knrlspace.report;

import com.baidu.bair.ext.svc.netmonitor.INetChangeListener;
import com.baidu.bair.impl.svc.userknrl.report.cache.ReportCache;

final class NetChangeListener implements INetChangeListener {
    final ReportServiceStub owner;
    
    NetChangeListener(ReportServiceStub reportServiceStub) {
        owner = reportServiceStub;
    }

    // wakes the report thread when the network changes
    @Override
    public final void notifyNetType(int netType) {
        // notifyAll needs the monitor held, otherwise it throws IllegalMonitorStateException.
        synchronized (ReportCache.getInstance().lock) {
            ReportCache.getInstance().lock.notifyAll();
        }
    }
}
