/*
 * Entry point apps use for the service framework. It is a singleton that forwards start-up to
 * SvcFrameworkImpl and looks services up there by fixed string keys, casting each result to its
 * interface. State lives in the implementation singleton, not here. UnInit walks the
 * implementation's module list and calls each service's UnInit, skipping empty slots.
 */
package com.baidu.bair.ext.svc;

import android.content.Context;

import com.baidu.bair.ext.AppRuntime;
import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudControlSvc;
import com.baidu.bair.ext.svc.httpnetwork.IHttpNetworkSvc;
import com.baidu.bair.ext.svc.log.ILogSvc;
import com.baidu.bair.ext.svc.report.IReportSvc;
import com.baidu.bair.ext.svc.rpc.IRpc;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdateSvc;
import com.baidu.bair.ext.svc.updownload.IUpDownloadSvc;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.util.List;

/**
 * Public facade of the service framework; the work is done by SvcFrameworkImpl.
 */
public class SvcFramework {
    /** Mode in which every service and kernel runs in the calling process. */
    public static final int MODE_IN_PROCESS = 1;

    private static final SvcFramework instance = new SvcFramework();

    /**
     * Pairs a service with its registered name; entries of this type fill the implementation's
     * module list.
     */
    public static class SvcModule {
        public String name;
        public ISvc svc;
    }

    public static SvcFramework getInstance() {
        return instance;
    }

    /**
     * The two-argument form runs the framework in-process (mode 1: LocalClient, no bound service).
     */
    public int Init(AppSoftInfo info, AppRuntime runtime) {
        return Init(info, runtime, MODE_IN_PROCESS);
    }

    public int Init(AppSoftInfo info, AppRuntime runtime, int mode) {
        return impl().initFramework(info, runtime, mode);
    }

    public void UnInit() {
        // The raw module list is cast to SvcModule entries. Null modules, and modules without a
        // service, are skipped.
        for (SvcModule module : (List<SvcModule>) impl().modules) {
            if (module != null && module.svc != null) {
                module.svc.UnInit();
            }
        }
    }

    private static SvcFrameworkImpl impl() {
        return SvcFrameworkImpl.SvcFrameworkHolder.getInstance();
    }

    /**
     * Each getter returns whatever the implementation registered under its key. An entry of
     * another type fails the cast with a ClassCastException.
     */
    public ILogSvc getLogService() {
        return (ILogSvc) impl().getService("svc:log");
    }

    public IHttpNetworkSvc getHttpService() {
        return (IHttpNetworkSvc) impl().getService("svc:httpnetwork");
    }

    public ICloudControlSvc getCloudControlService() {
        return (ICloudControlSvc) impl().getService("svc:cloudcontrol");
    }

    public IModuleUpdateSvc getModuleUpdateService() {
        // The key is spelled "svc:moudleupdate" and must match the registered name exactly.
        return (IModuleUpdateSvc) impl().getService("svc:moudleupdate");
    }

    public IReportSvc getReportService() {
        return (IReportSvc) impl().getService("svc:datareport");
    }

    public IRpc getRpcService() {
        return (IRpc) impl().getService("svc:rpc");
    }

    public IUpDownloadSvc getUpDownloadService() {
        return (IUpDownloadSvc) impl().getService("svc:updownload");
    }

    public AppSoftInfo getAppSoftInfo() {
        return impl().softInfo;
    }

    public AppRuntime getRuntime() {
        return impl().runtime;
    }

    public Context getApplicationContext() {
        AppRuntime runtime = impl().runtime;
        // Returns null instead of throwing while the implementation has no runtime.
        return runtime == null ? null : runtime.getApplicationContext();
    }
}
