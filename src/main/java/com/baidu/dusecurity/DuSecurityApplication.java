/*
 * Sets up each of the app's processes as it starts. Every process gets the service framework, data
 * and crash reporting, app context, storage folders, a signature check, statistics, an alarm,
 * broadcast filters and the saved locale; then the process name picks a role and only that role's
 * extra work runs. The main process connects to the antivirus service with itself as callback, so
 * onConnected later installs the whitelist handler; it also starts cloud config, module updates,
 * URL protection, the process-host service and network monitoring for push. The antivirus process
 * schedules a delayed SD card detection. getChannelId reads the static instance set at the start
 * of onCreate, so that assignment must come before the first call.
 */
package com.baidu.dusecurity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.bair.ext.AppRuntime;
import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.base.cuid.CuidUtil;
import com.baidu.bair.ext.crash.ErrorReporter;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudController;
import com.baidu.dusecurity.cloud.CloudConfig;
import com.baidu.dusecurity.update.ModuleUpdateManager;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.mainframe.view.MenuExtension;
import com.baidu.dusecurity.module.antivirus.data.AntivirusWhitelist;
import com.baidu.dusecurity.module.antivirus.data.VirusScanCallback;
import com.baidu.dusecurity.module.permission.manager.PermissionHelperProvider;
import com.baidu.dusecurity.module.sdcarddetect.SdCardDetector;
import com.baidu.dusecurity.module.urlrisk.AppModule;
import com.baidu.dusecurity.module.trojan.manager.AdCloudControl;
import com.baidu.dusecurity.module.trojan.manager.TrojanScanManager;
import com.baidu.dusecurity.processseshost.MainProcessConnector;
import com.baidu.dusecurity.processseshost.MainProcessService;
import com.baidu.dusecurity.push.NetWorkChangeReceiver;
import com.baidu.dusecurity.push.PushManager;
import com.baidu.dusecurity.util.SignatureUtil;
import com.baidu.mobstat.d;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.dusecurity.util.BroadcastReceiverManager;
import com.baidu.xsecurity.common.util.apps.AppInfo3;
import com.baidu.xsecurity.common.util.apps.AppManager;
import com.baidu.xsecurity.common.util.app.ProcessUtils2;
import com.baidu.xsecurity.common.util.channel.ChannelReader;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.client.AbstractRiskHandler;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.data.AppDataCenter;
import com.baidu.xsecurity.core.protection.UrlProtection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DuSecurityApplication extends Application implements AntivirusManager.ConnectCallback {
    /**
     * Assigned at the start of onCreate and not cleared anywhere here; getChannelId reads it, so a
     * call before onCreate would dereference null.
     */
    private static DuSecurityApplication instance = null;

    @Override
    public void onCreate() {
        this.getClass().getName();
        DebugLog.debug();
        super.onCreate();
        // Must stay ahead of the AppSoftInfo construction below, since getChannelId reaches the
        // Context only through this static field.
        instance = this;

        // On API 16 and lower, loads AsyncTask here, on the thread running onCreate, so its class
        // initialization happens on this thread rather than on whichever thread first touches it.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                DebugLog.error();
                e.printStackTrace();
            }

        }

        // 初始化SVC
        AppSoftInfo softInfo = new AppSoftInfo(getProductionId(), getProductionVersion(),
                "", getChannelId());
        AppRuntime appRuntime = new AppRuntime(getApplicationContext());
        appRuntime.setLogEnable(true);
        appRuntime.setLogLevel(2);
        // softInfo is built from the manifest meta-data and the channel, and the same object is
        // handed to the data reporter next.
        SvcFramework.getInstance().Init(softInfo, appRuntime);

        // initialize data reporting and crash reporting.
        DataReporter.instance().information(softInfo);
        ErrorReporter.getInstance().init(this);
        ErrorReporter.getInstance().addCustomData("ver-DuSecurity", getProductionVersion());
        ErrorReporter.getInstance().enableDebug(false);

        int pid = android.os.Process.myPid();
        String processName = getProcessName(pid);

        // process name check: 1 = main process, 2 = antivirus, 3 = core service, 4 = optimizer
        int processType = -1;
        // processType stays -1 when getProcessName returns null or empty, or when the name matches
        // no pattern; such a process gets only the common setup and the language receiver. The
        // main process is matched by its full name and the others by suffix, e.g. a name ending in
        // ":antivirus" gives 2.
        if (!TextUtils.isEmpty(processName)) {
            if (processName.equals("com.baidu.dusecurity.hydrogen")) {
                processType = 1;
            } else if (processName.endsWith(":antivirus")) {
                processType = 2;
            } else if (processName.endsWith(":DsCoreService")) {
                processType = 3;
            } else if (processName.endsWith(":dsopt")) {
                processType = 4;
            }
        }
        // set app context
        AppContext.init(this);

        // 创建文件夹
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The parent dusecurity folder is made first because mkdir creates only one level,
            // then crash and log inside it; the whole block is skipped when external storage is
            // not mounted.
            File sdRoot = Environment.getExternalStorageDirectory();

            File dusecurityDir = new File(sdRoot, "dusecurity");
            if (!dusecurityDir.exists()) {
                dusecurityDir.mkdir();
            }

            File crashDir = new File(dusecurityDir, "crash");
            if (!crashDir.exists()) {
                crashDir.mkdir();
            }

            File logDir = new File(dusecurityDir, "log");
            if (!logDir.exists()) {
                logDir.mkdir();
            }
        }

        // A stored value of 0 means no first start was recorded yet, so the timestamp is written
        // once and later starts keep the original.
        if (AppSettings.getFirstStartTime(this) == 0) {
            AppSettings.setFirstStartTime(this, System.currentTimeMillis());
        }

        DebugLog.info();
        String signatureString = SignatureUtil.getSignatureString(this.getApplicationContext());
        // The signing certificate string from SignatureUtil is compared with a fixed value; if it
        // is null or differs, the process exits at once, so none of the setup after this point
        // runs in any process.
        if(signatureString == null || !signatureString.equals("308203673082024fa0030201020204652d6c4a300d06092a864886f70d01010b05003064310b30090603550406130238363110300e060355040813076265696a696e673110300e060355040713076265696a696e67310e300c060355040a13056261696475310c300a060355040b1303786275311330110603550403130a64757365637572697479301e170d3135303730333032333932325a170d3430303632363032333932325a3064310b30090603550406130238363110300e060355040813076265696a696e673110300e060355040713076265696a696e67310e300c060355040a13056261696475310c300a060355040b1303786275311330110603550403130a6475736563757269747930820122300d06092a864886f70d01010105000382010f003082010a02820101008ea1ea70caf7defe1a895e3886e64cedfebc96a3e526cc4493c47b5008578d2e4dba37ea677aa0c9d98eda89230eed2bfc952ba9a4a64de38e5837248904fb8af95a0d586a173fd63a7fe126719eb7090ddd90313bdf1ecccc7ae2930cdf8af4f07f08785626dd7fc15b1fb1466f94829c511899b14b551ea64c02686eb8e645290da70d09869c93e647b165e12795e57d33f76a0ef558ba6791a8e2531e98141b6c8038c6202d79c9d94df542d6b01f35719765a0c8e2505f73bd15a1b85bcffa2913b676721c41900b6e53523d558dbdf0c79601874f2433597cc8ab469f541d7d8e6af00d45727861e4a8bde79d43cfcb4ecfc14bef663cf3a122ad23d2150203010001a321301f301d0603551d0e0416041408133ddecf3cdb2ee9636c9dca0ee0b159fae297300d06092a864886f70d01010b0500038201010051e6babae2ff03caa2a1771d10e47bbd6b886e5835fea32138cecf118757692270c740d3252d5f0ba27428772d504aed70225cff9b66a44eb92d6cb5f9e77f40a83c38f3c1dfe605dda63c44cf419109e0d1331faa32ce279f88d0be112d0969ee421db77ad6821a972ef690c470d856a7a1bc78d0faa3ec352905f99f95954cbb174733253689473ed04c4ab9ea6a9289c8a42a46bcd8d981af8f186b69497bdc3936559a277cdb70233f401d7547008fcab457912b4bd38d2359537e288d7b2eff204446ae531a5998823bbeb19978062816d8639f43fcd306dfb207f4cf917aacf9be284e9afd712594064e9b9f8917186aaf2ceaac881537cdcc4aac4b63")) {
            DebugLog.error();
            System.exit(0);
        }

        // 初始化统计
        d.a(this, ChannelReader.getChannel(this));
        d.a();
        d.c(this);
        // set alarm.
        CommonAlarmService.scheduleAlarm(this.getApplicationContext());
        // register the receiver for changes in the status of the sd card.
        IntentFilter externalfilter = new IntentFilter();
        // Registered in every process through the shared manager, as are the media and package
        // filters below.
        externalfilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        externalfilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        BroadcastReceiverManager.getInstance(getApplicationContext()).registerFilter(externalfilter);
        // register the receiver for changes in the states of mounted media.
        IntentFilter mediafilter = new IntentFilter();
        mediafilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediafilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media mount and eject intents carry a file URI, so the filter needs the file scheme to
        // match them.
        mediafilter.addDataScheme("file");
        BroadcastReceiverManager.getInstance(getApplicationContext()).registerFilter(mediafilter);
        // register the receiver for changes in the status of installed applications.
        IntentFilter installfilter = new IntentFilter();
        // Package add, remove and replace intents carry a package: URI, so without this scheme the
        // filter would not match them.
        installfilter.addDataScheme("package");
        installfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        installfilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        BroadcastReceiverManager.getInstance(getApplicationContext()).registerFilter(installfilter);

        // 进入app后设置该标志位为true
        getSharedPreferences("local_config", Context.MODE_PRIVATE).edit().putBoolean("pre_update", true).apply();

        // set app language as user's choice
        Configuration config = getResources().getConfiguration();
        // Applies the locale saved in AppSettings to this process's resources, in every process,
        // before any role-specific code runs.
        config.locale = AppSettings.getLocale(this);
        getResources().updateConfiguration(config, null);

        // Every process except the main one registers its own receiver for the language-change
        // action; a process with type -1 registers one too.
        if (processType != 1) {
            LanguageChangeReceiver changeReceiver = new LanguageChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.baidu.dusecurity.settings.LANGUAGE_CHANGED");
            // Only senders holding the app's signature permission may change its locale.
            registerReceiver(changeReceiver, filter, "com.baidu.dusecurity.hydrogen.permission.INTERNAL_COMMON", null);
        }

        if (processType == 1) {
            AntivirusManager.CallbackHolder holder = new AntivirusManager.CallbackHolder();
            holder.callback = this;
            // This object is the callback passed to connect(); onConnected below is where the
            // connection is reported back.
            AntivirusManager.getInstance(getApplicationContext()).connect(holder.callback);
            DebugLog.debug();
            PermissionHelperProvider.getInstance(getApplicationContext()).reloadAll();
            MenuExtension.register(getApplicationContext());

            CloudConfig cloudConfig = CloudConfig.getInstance(getApplicationContext());
            cloudConfig.initController();
            // When the controller is not ready only a warning is logged and no check is sent.
            // Otherwise one request of type 1 is sent, carrying the cloud version saved in
            // CloudPreferences, or 0 if none was saved, together with the poll interval, cache
            // lifetime, buffer size and listener held by CloudConfig.
            if (!cloudConfig.ready.get()) {
                DebugLog.warn();
            } else if (cloudConfig.controller != null) {
                List<ICloudController.CloudControlRequest> requests = new ArrayList<>();
                int cloudVersion = cloudConfig.context.getApplicationContext()
                        .getSharedPreferences("CloudPreferences", Context.MODE_PRIVATE)
                        .getInt("CloudVersion", 0);
                requests.add(new ICloudController.CloudControlRequest(1, cloudVersion, ""));
                cloudConfig.controller.check(requests, cloudConfig.pollIntervalMs, cloudConfig.cacheTtlMs,
                        cloudConfig.bufferSize, cloudConfig.cloudListener);
            }

            // Starts the update with a fresh AppSoftInfo built from the same values as the one at
            // the top of onCreate; the VirusScanCallback listener is then added to the same
            // singleton.
            ModuleUpdateManager updateManager = ModuleUpdateManager.getInstance(getApplicationContext());
            updateManager.startUpdate(new AppSoftInfo(getProductionId(), getProductionVersion(),
                    "", getChannelId()), "http://update.example/update");
            ModuleUpdateManager.getInstance(getApplicationContext()).addListener(new VirusScanCallback(getApplicationContext()));
            // restart the updater if an update was in progress
            if (updateManager.updating.get() && updateManager.updater != null) {
                // Runs only when the updating flag is still set and an updater object exists,
                // starting that updater again.
                updateManager.updater.start();
            }

            AdCloudControl.getInstance();
            AdCloudControl.init(this);

            // The CUID from CuidUtil and a new AppModule are stored in AppDataCenter before
            // UrlProtection is enabled.
            String cuid = CuidUtil.getCuid(this);
            // 给全局变量赋值
            AppDataCenter.getInstance(this).cuid = cuid;
            AppModule appModule = new AppModule(this);
            AppDataCenter.getInstance(this).appModule = appModule;
            UrlProtection.enable(this);

            MainProcessConnector serviceConnector = MainProcessConnector.getInstance(this);
            // The service is started explicitly with the connector's context before connect() is
            // called.
            Intent integratedService = new Intent(serviceConnector.context, MainProcessService.class);
            serviceConnector.context.startService(integratedService);
            serviceConnector.connect();

            PushManager pushManager = PushManager.INSTANCE;
            pushManager.context = getApplicationContext();
            // Only the main process listens for connectivity changes, through a receiver
            // registered on the application context stored in PushManager.
            pushManager.context.registerReceiver(new NetWorkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (processType == 2) {
            DebugLog.debug();
            final SdCardDetector sdCardDetector = SdCardDetector.getInstance(this);
            // Detection runs 1000 ms later through AppContext, which was initialized earlier in
            // this method; the detector is captured as final for use inside the Runnable.
            AppContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sdCardDetector.detect();
                }
            }, 1000L);
        } else if (processType == 3) {
            DebugLog.debug();
        } else if (processType == 4) {
            DebugLog.debug();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        DebugLog.verbose();
        super.onLowMemory();
    }

    private String getProductionId() {
        // Returns the integer meta-data datareport_production_id as a string. Bundle.getInt gives
        // 0 for a missing key, and "0" is also returned when meta-data is null or the package
        // lookup throws, so the result is never null.
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return String.valueOf(appInfo.metaData.getInt("datareport_production_id"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "0";
    }

    private String getProductionVersion() {
        // Prefers the meta-data value datareport_production_version, of any type, turned into a
        // string; otherwise falls back to the manifest versionName, which may be null. An empty
        // string is returned if the package lookup throws.
        PackageManager packageManager = getPackageManager();
        ApplicationInfo appInfo;
        String appVersionName = "";

        try {
            appInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object objectversion = appInfo.metaData.get("datareport_production_version");
                if (objectversion != null) {
                    return String.valueOf(objectversion);
                }
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    // getDeviceId() in the first commit: Context.getDeviceId() (API 34) is an instance method that a static one can't hide
    private static String getChannelId() {
        // Static, so it can only reach a Context through instance, and works only once onCreate
        // has assigned it.
        return ChannelReader.getChannel(instance.getApplicationContext());
    }

    private String getProcessName(int pid) {
        // Finds this process's name by matching pid in the running-process list; returns null when
        // the list is null or no entry has that pid, which leaves processType at -1.
        ActivityManager acm = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> plist = ProcessUtils2.
                getRunningProcesses(acm);
        if (plist != null) {
            for (ActivityManager.RunningAppProcessInfo item : plist) {
                if (item.pid == pid) {
                    return item.processName;
                }
            }
        }
        return null;
    }

    @Override
    public final void onConnected() {
        // The trojan risk listener is registered first; the service then receives a handler whose
        // whitelist decisions are made in this process.
        TrojanScanManager.getInstance();
        TrojanScanManager.registerRiskListener();

        // hand the whitelist check to the antivirus service
        AntivirusManager.notifyService(new AbstractRiskHandler() {
            @Override
            public final boolean isWhitelisted(String packageName) {
                // An app unknown to AppManager is never whitelisted; a known one is looked up in
                // AntivirusWhitelist by its package name together with the value getSignMd5
                // returns for that package.
                AppInfo3 appInfo = AppManager.getInstance(DuSecurityApplication.this.getApplicationContext())
                        .getAppInfo(packageName);
                if (appInfo != null) {
                    return AntivirusWhitelist.getInstance(DuSecurityApplication.this.getApplicationContext()).isWhiteListed(
                            packageName, AntivirusWhitelist.getSignMd5(DuSecurityApplication.this.getApplicationContext(), packageName));
                }
                return false;
            }
        });
    }

}
