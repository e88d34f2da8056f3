/*
 * Boots the framework once per process and counts every later init call. The first initFramework
 * call stores the runtime and app info, starts a request scheduler in a mode chosen from the
 * process name, registers the built-in services, initializes every module, starts the core engine,
 * and logs the runtime settings. Later calls only record apps whose identifier is new and queue a
 * delayed registration of that app with the core engine. initFramework must run before getBasePath
 * or any service getter, because these read the runtime and the registered services that the first
 * call sets up.
 */
package com.baidu.bair.impl.svc.framework;

import com.baidu.bair.ext.AppRuntime;
import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.base.misc.utils.ProcessUtils;
import com.baidu.bair.ext.crash.ErrorReporter;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.httpnetwork.HttpNetworkSvc;
import com.baidu.bair.ext.svc.httpnetwork.IHttpNetworkSvc;
import com.baidu.bair.ext.svc.log.ILogSvc;
import com.baidu.bair.ext.svc.netmonitor.INetMonitorSvc;
import com.baidu.bair.ext.svc.report.IReportSvc;
import com.baidu.bair.impl.hotfix.AppRegisterTask;
import com.baidu.bair.impl.hotfix.ServiceCore;
import com.baidu.bair.impl.hotfix.TaskExecutor;
import com.baidu.bair.impl.svc.bpc.RequestScheduler;
import com.baidu.bair.impl.svc.framework.cloudcontrol.CloudControlSvc;
import com.baidu.bair.impl.svc.download.DownloadService;
import com.baidu.bair.impl.svc.rpc.RpcManager;
import com.baidu.bair.impl.svc.moduleupdate2.ModuleUpdateSvc;
import com.baidu.bair.impl.svc.versionupdate.VersionUpdateService;
import com.baidu.bair.impl.svc.userknrl.SvcFrameworkBase;
import com.baidu.bair.impl.svc.userknrl.log.core.LogService;
import com.baidu.bair.impl.svc.userknrl.netmonitor.NetChangeMonitor;
import com.baidu.bair.impl.svc.userknrl.report.core.ReportService;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class SvcFrameworkImpl extends SvcFrameworkBase {
    /**
     * Null until the first initFramework call, which creates the scheduler and starts it with 1 or
     * 2 depending on the mode.
     */
    public RequestScheduler bpcService;
    /**
     * Set only at the end of initServices; while it is null, later initFramework calls record a
     * new app but queue no registration task.
     */
    private ServiceCore coreEngine;
    /**
     * Keyed by AppSoftInfo identifier; a later initFramework call checks it to decide whether an
     * app is new.
     */
    private ConcurrentHashMap registeredApps = new ConcurrentHashMap();

    /**
     * The JVM builds the single instance the first time this holder class is used, so no explicit
     * locking is needed.
     */
    public static final class SvcFrameworkHolder {
        private static final SvcFrameworkImpl instance = new SvcFrameworkImpl();

        public static SvcFrameworkImpl getInstance() {
            return instance;
        }
    }

    public static final class InstanceHolder {
        public static SvcFrameworkImpl get() {
            return SvcFrameworkHolder.getInstance();
        }
    }

    /** Directory of the framework's own files (shared-memory stats store). */
    public final String getBasePath() {
        // The directory is the app files directory plus "bair". The result of mkdirs is ignored,
        // so the path is returned even if the directory could not be created. The runtime must
        // already be set by initFramework.
        java.io.File dir = new java.io.File(runtime.getApplicationContext().getFilesDir(), "bair");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Root of the report cache directories. */
    public final String getWorkDir() {
        // Returns the same directory as getBasePath.
        return getBasePath();
    }

    public final IHttpNetworkSvc getHttpNetworkSvc() {
        // Each getter looks up a service by the key that initServices registered it under and
        // casts it, so the key strings here and there must match.
        return (IHttpNetworkSvc) getService("svc:httpnetwork");
    }

    public final INetMonitorSvc getNetMonitorSvc() {
        return (INetMonitorSvc) getService("svc:netmonitor");
    }

    public final IReportSvc getReportSvc() {
        return (IReportSvc) getService("svc:datareport");
    }

    public final ILogSvc getLogSvc() {
        return (ILogSvc) getService("svc:log");
    }

    /**
     * Called only from the first initFramework call, after runtime is set, because each module's
     * Init receives the runtime's application context. The order is: register all services, then
     * call Init on each module that has a service, then start the core engine.
     */
    private void initServices() {
        registerService("svc:log", LogService.getInstance());
        registerService("svc:httpnetwork", new HttpNetworkSvc());
        registerService("svc:netmonitor", new NetChangeMonitor());
        registerService("svc:datareport", new ReportService());
        registerService("svc:cloudcontrol", new CloudControlSvc());
        registerService("svc:updownload", new DownloadService());
        registerService("svc:versionupdate" , new VersionUpdateService());
        registerService("svc:moudleupdate", new ModuleUpdateSvc());
        registerService("svc:rpc", new RpcManager());

        // begin init all modules service
        for (SvcFramework.SvcModule module : (List<SvcFramework.SvcModule>) modules) {
            if (module != null && module.svc != null) {
                module.svc.Init(runtime.getApplicationContext());
            }
        }

        // The core engine starts last, after the services are initialized. Assigning coreEngine
        // also lets later initFramework calls queue app registrations.
        coreEngine = ServiceCore.InstanceHolder.get();    // init
        coreEngine.start();
    }

    /**
     * Returns the number of init calls so far, counting this one. Example: the first call returns
     * 1; a second call with a new identifier queues a registration and returns 2; a third call
     * with that same identifier queues nothing and returns 3.
     */
    public synchronized int initFramework(AppSoftInfo info, AppRuntime runtime, int mode) {
        if (this.initCount == 0) {
            // If info, runtime or the context is missing, the call throws and initCount stays 0,
            // so a later valid call still does the full setup.
            if ((info != null) && (runtime != null) && runtime.getApplicationContext() != null) {
                this.runtime = runtime;
                this.softInfo = info;

                ErrorReporter instance = ErrorReporter.getInstance();
                // The product is registered with the crash reporter using the softid from
                // ServiceCore's app info.
                instance.addProductInfo(ServiceCore.InstanceHolder.get().appInfo.getSoftid(), "1.0.0.2151");

                bpcService = new RequestScheduler();

                // If the process is the remote bair service, use mode 4
                Boolean isRemoveBairService = false;
                int havanasBeginIndex;
                // support remote bair service
                String strProcessName = ProcessUtils.getCurProcessName(this.runtime.getApplicationContext());
                // Only the suffix after the last colon is compared. For example,
                // "pkg:RemoteBairService" yields "RemoteBairService" and forces mode 4 whatever
                // the caller passed. A name without a colon keeps the caller's mode.
                havanasBeginIndex = strProcessName.lastIndexOf(":");
                if (-1 != havanasBeginIndex) {
                    String processName = strProcessName.substring(havanasBeginIndex + 1);
                    if (processName.equals("RemoteBairService")) {
                        isRemoveBairService = true;
                    }
                }

                if (isRemoveBairService) {
                    this.mode = 4;
                } else {
                    this.mode = mode;
                }

                // Modes 1 and 4 start the scheduler with 1; every other mode starts it with 2.
                switch (this.mode) {
                    case 1:
                    case 4:
                        bpcService.start(1);
                        break;
                    default:
                        bpcService.start(2);
                }

                this.initCount += 1;
                registeredApps.put(info.getIdentifier(), info);
                initServices();

                String outputString;
                // Builds one log line. Internal mode logs only "internal mode:". External mode
                // gives, for example, "external mode:URL
                // :enableLog:logType-1:logLevel-3:disableSelfProtected".
                if (runtime.getIsInternalMode())
                    outputString = "internal mode:";
                else {
                    outputString = "external mode:"+runtime.getServiceUrl() + " :";
                    if (runtime.getLogEnable().booleanValue()) {
                        outputString += "enableLog:";
                    } else {
                        outputString += "disableLog:";
                    }

                    outputString += "logType-"+runtime.getLogType();
                    outputString += ":logLevel-"+runtime.getLogLevel()+":";
                    if (runtime.getServiceSelfProtectedEnable().booleanValue())
                        outputString += "enableSelfProtected";
                    else
                        outputString += "disableSelfProtected";
                }

                SvcFramework.getInstance().getLogService().d("Bair_Init", outputString);
                return this.initCount;
            } else {
                throw new InvalidParameterException("svcframework initialized failed, runtime == null " + "|| runtime.getApplicationContext == null");
            }
        } else {
            // A null info, or an identifier already in registeredApps, only increments the count.
            if ((info != null) && registeredApps.get(info.getIdentifier()) == null) {
                registeredApps.put(info.getIdentifier(), info);
                if (this.coreEngine != null) {
                    ServiceCore core = this.coreEngine;
                    // register the new app with the core engine after a short delay
                    TaskExecutor.Task task = new TaskExecutor.Task();
                    if (info != null) {
                        task.runnable = new AppRegisterTask(core, info);
                        task.delayMs = 500L;
                        task.type = 2;
                        core.executor.submit(task);
                    }
                }
            }
            // Every call after the first increments the count, whether or not it registered
            // anything.
            this.initCount += 1;
            return this.initCount;
        }
    }
}
