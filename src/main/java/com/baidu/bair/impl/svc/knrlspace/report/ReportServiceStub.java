/*
 * Handles data report requests arriving over BPC and owns the report background thread. attach
 * points the shared ReportCache at a per-process directory, registers for network changes and
 * starts ReportRunnable. handle turns each request into a JSON entry in that cache and answers
 * through the listener. release stops the thread, unregisters the listener, then calls
 * ReportCache.init().
 */
package com.baidu.bair.impl.svc.knrlspace.report;

import android.content.Context;
import android.os.Parcel;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.base.misc.Md5;
import com.baidu.bair.ext.base.misc.utils.ProcessUtils;
import com.baidu.bair.ext.svc.netmonitor.INetChangeListener;
import com.baidu.bair.impl.report.data.ReportBuilder;
import com.baidu.bair.impl.svc.bpc.BpcController;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.RequestListener;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;
import com.baidu.bair.impl.svc.knrlspace.ServiceFramework;
import com.baidu.bair.impl.svc.userknrl.report.core.ReportConfig;
import com.baidu.bair.impl.svc.userknrl.report.core.ReportStatistics;
import com.baidu.bair.impl.svc.userknrl.report.cache.ReportCache;

import java.io.File;

public final class ReportServiceStub implements BpcController {
    Context context;
    public RequestListener callback;
    public Thread reportThread = null;
    public INetChangeListener netChangeListener = null;

    @Override
    public final String handle(BpcRequest req) {
        Parcel parcel = req.payload;
        // Fields are read in a fixed order, two ints then five strings, which must match how the
        // sender wrote the parcel.
        int protocolVersion = parcel.readInt();
        int protocolId = parcel.readInt();
        String sdkVersion = parcel.readString();
        String apkVersion = parcel.readString();
        String bduss = parcel.readString();
        String oemId = parcel.readString();
        String serviceName = parcel.readString();
        
        AppSoftInfo info = new AppSoftInfo(sdkVersion, apkVersion, bduss, oemId);
        
        ReportBuilder builder = new ReportBuilder(ReportConfig.protocolVersion);
        builder.fillParamsWithUselessData(context, info, "");
        String jsonContent = builder.toJsonString();

        // Adds the entry to ReportCache, which ReportRunnable flushes with saveEntries once the
        // cache is not empty; counter 1006 of ReportStatistics is raised by one per request.
        ReportCache.getInstance().addEntry(protocolVersion, protocolId, jsonContent, serviceName);
        ReportStatistics.getInstance().increment(1006, 1);
        
        // setListener must have been called before handle, since callback is used without a null
        // check.
        req.status = 1;
        callback.onRequest(req);
        return req.requestId;
    }

    @Override
    public final void setListener(RequestListener listener) {
        callback = listener;
    }

    @Override
    public final void attach(Context ctx) {
        context = ctx;
        
        ReportCache cache = ReportCache.getInstance();
        cache.context = context;
        // Naming the directory after the MD5 of the current process name gives each process its
        // own cache directory.
        cache.appId = Md5.md5s(ProcessUtils.getCurProcessName(cache.context));
        cache.cacheDir = SvcFrameworkImpl.InstanceHolder.get().getWorkDir()
                + File.separator + ReportConfig.cacheName + "_" + cache.appId;
        File cacheFile = new File(cache.cacheDir);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        SvcFrameworkImpl.InstanceHolder.get().getLogSvc().d("Bair_Report_ReportServiceStub", "initReportCache");
        
        // The cache directory is set before the thread starts, because ReportRunnable reads
        // cacheDir on its first pass once the cache is empty.
        netChangeListener = new NetChangeListener(this);
        ServiceFramework.InstanceHolder.get().getNetMonitorSvc().registerReceiver(netChangeListener);
        reportThread = new Thread(new ReportRunnable(), "Bair_Report");
        reportThread.start();
        SvcFrameworkImpl.InstanceHolder.get().getLogSvc().d("Bair_Report_ReportServiceStub", "initNetSvc");
    }

    @Override
    public final void release() {
        // Requires attach to have run, since reportThread is null before it. The interrupt makes
        // ReportRunnable's wait throw and its loop break; join then blocks until the thread ends,
        // so the listener and cache are torn down only after the loop stops.
        reportThread.interrupt();
        try {
            reportThread.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if (null != netChangeListener) {
            ServiceFramework.InstanceHolder.get().getNetMonitorSvc().unRegisterReceiver(netChangeListener);
        }
        SvcFrameworkImpl.InstanceHolder.get().getLogSvc().d("Bair_Report_ReportServiceStub", "uninitNetSvc");
        
        ReportCache.getInstance();
        ReportCache.init();
        SvcFrameworkImpl.InstanceHolder.get().getLogSvc().d("Bair_Report_ReportServiceStub", "uninitReportCache");
    }

}
