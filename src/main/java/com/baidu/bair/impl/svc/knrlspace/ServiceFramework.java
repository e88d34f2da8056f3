/*
 * Sets up the service framework once per process and counts further init calls. The first valid
 * init stores the runtime and app info, registers and initializes the network monitor, HTTP
 * network, RPC and data report services, and registers the BPC request handlers. Accessors then
 * look services up by their string key.
 */
package com.baidu.bair.impl.svc.knrlspace;

import com.baidu.bair.ext.AppRuntime;
import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.httpnetwork.IHttpNetworkSvc;
import com.baidu.bair.ext.svc.netmonitor.INetMonitorSvc;
import com.baidu.bair.impl.svc.bpc.RequestCache;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.core.HttpNetworkService;
import com.baidu.bair.impl.svc.knrlspace.report.ReportServiceStub;
import com.baidu.bair.impl.svc.userknrl.A_SvcFramework;
import com.baidu.bair.impl.svc.userknrl.netmonitor.NetChangeMonitor;
import com.baidu.bair.impl.svc.userknrl.report.core.ReportService;

import java.security.InvalidParameterException;
import java.util.List;

public final class ServiceFramework extends A_SvcFramework {

    
    private void initServices() {
        registerSvc("svc:netmonitor", new NetChangeMonitor());
        registerSvc("svc:httpnetwork", new HttpNetworkService());
        // svc:rpc gets its own HttpNetworkService instance, separate from the one under
        // svc:httpnetwork.
        registerSvc("svc:rpc", new HttpNetworkService());
        registerSvc("svc:datareport", new ReportService());

        // Initializes each registered module with the application context, skipping empty entries;
        // runtime has already been set by init before this runs.
        for(SvcFramework.SvcModule m : (List<SvcFramework.SvcModule>) modules) {
            if(m == null || m.svc == null) continue;
            m.svc.Init(runtime.getApplicationContext());
        }

        // BPC request handlers, keyed by protocol id
        com.baidu.bair.impl.svc.knrlspace.httpnetwork.HttpNetworkService httpNetworkSvcStub = new com.baidu.bair.impl.svc.knrlspace.httpnetwork.HttpNetworkService();
        RequestCache.getInstance().register(1, httpNetworkSvcStub);
        ReportServiceStub statisticsSvcStub = new ReportServiceStub();
        RequestCache.getInstance().register(2, statisticsSvcStub);
    }
    
    /**
     * Only the first call validates arguments and runs initServices; later calls just raise the
     * count and ignore their arguments. A failed first call throws before initCount changes, so
     * the next call tries again. Synchronized so that two concurrent first calls cannot both run
     * initServices.
     */
    public final synchronized int init(AppSoftInfo appInfo, AppRuntime runtime) {
        if(initCount == 0) {
            if( (appInfo == null) || (runtime == null) || (runtime.getApplicationContext() == null) )
            {
                throw new InvalidParameterException("svcframework initialized " +
                        "failed, runtime == null || runtime.getApplicationContext == null");
            }

            this.runtime = runtime;
            this.appSoftInfo = appInfo;
            ++initCount;

            initServices();
        }
        else {
            ++initCount;
        }
        return initCount;
    }

    /** Temporary files of downloads that can be resumed. */
    public final String getDownloadDir() {
        // Needs a prior successful init, since runtime is only set there; mkdirs does nothing when
        // the directory already exists.
        java.io.File dir = new java.io.File(runtime.getApplicationContext().getCacheDir(), "bairdownload");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public final IHttpNetworkSvc getHttpNetworkSvc() {
        return (IHttpNetworkSvc) getSvc("svc:httpnetwork");
    }

    public final INetMonitorSvc getNetMonitorSvc() {
        return (INetMonitorSvc) getSvc("svc:netmonitor");
    }

    /**
     * The holder class is initialized, and INSTANCE built, on the first get() call, and the JVM
     * makes that initialization thread-safe.
     */
    public static final class InstanceHolder {

        private static final ServiceFramework INSTANCE = new ServiceFramework();

        public static ServiceFramework get() {
            return INSTANCE;
        }
    }

}
