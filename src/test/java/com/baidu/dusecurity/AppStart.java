/*
 * Replays, in a Robolectric JVM, the main-process start that the application's onCreate performs
 * behind its signature check, and returns the started application. StartApp calls it before
 * opening any activity. start() first resets process-wide singletons and serves the push service.
 * It then starts the service-framework server. Next it initialises reporting, storage folders and
 * the first-start time, registers the receiver filters, and applies the saved locale. It binds the
 * antivirus service and waits for its connect callback. Finally it launches cloud control and the
 * module update, connects the main-process service, and registers the network receiver for push.
 * The closing looper idle runs everything these steps posted before the app is handed back.
 */
package com.baidu.dusecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.ext.AppRuntime;
import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.base.cuid.CuidUtil;
import com.baidu.bair.ext.crash.ErrorReporter;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudController;
import com.baidu.ds.push.PushTestEnv;
import com.baidu.dusecurity.cloud.CloudConfig;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.mainframe.view.MenuExtension;
import com.baidu.dusecurity.module.ModuleTestSupport;
import com.baidu.dusecurity.module.antivirus.data.AntivirusWhitelist;
import com.baidu.dusecurity.module.antivirus.data.VirusScanCallback;
import com.baidu.dusecurity.module.permission.manager.PermissionHelperProvider;
import com.baidu.dusecurity.module.trojan.manager.AdCloudControl;
import com.baidu.dusecurity.module.trojan.manager.TrojanScanManager;
import com.baidu.dusecurity.module.urlrisk.AppModule;
import com.baidu.dusecurity.processseshost.MainProcessConnector;
import com.baidu.dusecurity.processseshost.MainProcessService;
import com.baidu.dusecurity.push.NetWorkChangeReceiver;
import com.baidu.dusecurity.push.PushManager;
import com.baidu.dusecurity.update.ModuleUpdateManager;
import com.baidu.dusecurity.util.BroadcastReceiverManager;
import com.baidu.mobstat.d;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.apps.AppInfo3;
import com.baidu.xsecurity.common.util.apps.AppManager;
import com.baidu.xsecurity.common.util.channel.ChannelReader;
import com.baidu.xsecurity.core.antivirus.client.AbstractRiskHandler;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.service.AntivirusService;
import com.baidu.xsecurity.core.data.AppDataCenter;
import com.baidu.xsecurity.core.protection.UrlProtection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's start behind DuSecurityApplication's signature check (the app under Robolectric is a
 * plain Application): every call onCreate makes for the main process, before and after the check,
 * in onCreate's order, with the antivirus connect callback's work.
 */
public final class AppStart {
    private AppStart() {
    }

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: no singleton of an earlier test's start
        freshProcess();
        // the system's part: the manifest's push service answers binds (a language save re-inits push)
        PushTestEnv.serveGlobalPushService(app);
        // the service_url preference names the stand-in service framework server
        BairTestEnv.startServer();
        // before the check: service framework, data and crash reporting
        AppSoftInfo softInfo = new AppSoftInfo(productionId(app), productionVersion(app),
                "", ChannelReader.getChannel(app));
        AppRuntime appRuntime = new AppRuntime(app.getApplicationContext());
        appRuntime.setLogEnable(true);
        appRuntime.setLogLevel(2);
        SvcFramework.getInstance().Init(softInfo, appRuntime);
        DataReporter.instance().information(softInfo);
        ErrorReporter.getInstance().init(app);
        ErrorReporter.getInstance().addCustomData("ver-DuSecurity", productionVersion(app));
        ErrorReporter.getInstance().enableDebug(false);
        // app context, folders, first start
        AppContext.init(app);
        // Folders are only created when external storage is mounted; mkdir results are ignored, so
        // folders that already exist are fine.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dusecurityDir = new File(Environment.getExternalStorageDirectory(), "dusecurity");
            dusecurityDir.mkdir();
            new File(dusecurityDir, "crash").mkdir();
            new File(dusecurityDir, "log").mkdir();
        }
        // Zero means no first start was ever recorded; it is written once, so later starts keep
        // the original time.
        if (AppSettings.getFirstStartTime(app) == 0) {
            AppSettings.setFirstStartTime(app, System.currentTimeMillis());
        }
        // after the check: statistics, the 10-minute alarm, the receiver filters
        d.a(app, ChannelReader.getChannel(app));
        d.a();
        d.c(app);
        CommonAlarmService.scheduleAlarm(app);
        // Three filters, because an IntentFilter with a data scheme only matches intents carrying
        // data of that scheme: the media actions use "file" and the package actions use "package",
        // while the external-applications broadcasts carry no data.
        IntentFilter external = new IntentFilter();
        external.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        external.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        BroadcastReceiverManager.getInstance(app).registerFilter(external);
        IntentFilter media = new IntentFilter();
        media.addAction(Intent.ACTION_MEDIA_MOUNTED);
        media.addAction(Intent.ACTION_MEDIA_EJECT);
        media.addDataScheme("file");
        BroadcastReceiverManager.getInstance(app).registerFilter(media);
        IntentFilter install = new IntentFilter();
        install.addDataScheme("package");
        install.addAction(Intent.ACTION_PACKAGE_ADDED);
        install.addAction(Intent.ACTION_PACKAGE_REMOVED);
        install.addAction(Intent.ACTION_PACKAGE_REPLACED);
        BroadcastReceiverManager.getInstance(app).registerFilter(install);
        // apply() saves asynchronously, but the value is visible to readers in this process at
        // once.
        app.getSharedPreferences("local_config", Context.MODE_PRIVATE).edit().putBoolean("pre_update", true).apply();
        // the saved language
        Configuration config = app.getResources().getConfiguration();
        // The saved locale replaces the current one; passing null metrics keeps the resources'
        // display metrics as they are.
        config.locale = AppSettings.getLocale(app);
        app.getResources().updateConfiguration(config, null);
        // main process: the antivirus service, bound the way the manifest declares it
        connectAntivirus(app);
        PermissionHelperProvider.getInstance(app).reloadAll();
        MenuExtension.register(app);

        CloudConfig cloudConfig = CloudConfig.getInstance(app);
        cloudConfig.initController();
        // The check runs only if initController left the config ready with a controller; otherwise
        // cloud control is skipped without error.
        if (cloudConfig.ready.get() && cloudConfig.controller != null) {
            List<ICloudController.CloudControlRequest> requests = new ArrayList<>();
            // The stored version defaults to 0 when it was never saved, so a first start asks from
            // version 0.
            int cloudVersion = cloudConfig.context.getApplicationContext()
                    .getSharedPreferences("CloudPreferences", Context.MODE_PRIVATE)
                    .getInt("CloudVersion", 0);
            requests.add(new ICloudController.CloudControlRequest(1, cloudVersion, ""));
            cloudConfig.controller.check(requests, cloudConfig.pollIntervalMs, cloudConfig.cacheTtlMs,
                    cloudConfig.bufferSize, cloudConfig.cloudListener);
        }

        ModuleUpdateManager updateManager = ModuleUpdateManager.getInstance(app);
        updateManager.startUpdate(new AppSoftInfo(productionId(app), productionVersion(app),
                "", ChannelReader.getChannel(app)), "http://update.example/update");
        ModuleUpdateManager.getInstance(app).addListener(new VirusScanCallback(app));
        // The updater is started only when startUpdate flagged the update as in progress and
        // created an updater.
        if (updateManager.updating.get() && updateManager.updater != null) {
            updateManager.updater.start();
        }

        // getInstance re-creates the singleton that freshProcess cleared before init runs.
        AdCloudControl.getInstance();
        AdCloudControl.init(app);

        // The device id and URL module are set straight on the data center's fields, before URL
        // protection is enabled.
        AppDataCenter.getInstance(app).cuid = CuidUtil.getCuid(app);
        AppDataCenter.getInstance(app).appModule = new AppModule(app);
        UrlProtection.enable(app);

        // Must precede connect(), so the connector's bindService finds the service registered for
        // its intent.
        serveMainProcessService(app);
        MainProcessConnector serviceConnector = MainProcessConnector.getInstance(app);
        // Started and then bound, so the service is both a started and a bound service.
        serviceConnector.context.startService(new Intent(serviceConnector.context, MainProcessService.class));
        serviceConnector.connect();

        // The context is set first because registration goes through it; freshProcess left it
        // null.
        PushManager.INSTANCE.context = app.getApplicationContext();
        PushManager.INSTANCE.context.registerReceiver(new NetWorkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** Robolectric keeps static fields from one test to the next; a started process has none. */
    private static void freshProcess() {
        // The shared module reset runs first; the singletons of this start are cleared below.
        ModuleTestSupport.freshProcess();
        // the service framework outlives a test here: the cloud poll of an earlier start ends with its process
        CloudConfig previous = ReflectionHelpers.getStaticField(CloudConfig.class, "instance");
        // Cancelled before the instance is cleared; afterwards the old listener is unreachable
        // while the service framework keeps running.
        if (previous != null && previous.controller != null) {
            previous.controller.cancel(previous.cloudListener);
        }
        // Entries are "class#field"; nulling each forces the next getInstance to build a fresh
        // object.
        String[] singletons = {
            "com.baidu.dusecurity.cloud.CloudConfig#instance",
            "com.baidu.dusecurity.update.ModuleUpdateManager#instance",
            "com.baidu.dusecurity.module.trojan.manager.AdCloudControl#instance",
            "com.baidu.dusecurity.module.permission.manager.PermissionHelperProvider#instance",
            "com.baidu.xsecurity.core.data.AppDataCenter#instance",
            "com.baidu.xsecurity.core.urlcheck.HistoryMonitor#instance",
            "com.baidu.dusecurity.processseshost.MainProcessConnector#instance",
        };
        for (String name : singletons) {
            ModuleTestSupport.setStatic(name, null);
        }
        // UrlProtection.enable takes effect again only after this flag is cleared.
        ModuleTestSupport.setStatic("com.baidu.xsecurity.core.protection.UrlProtection#started", false);
        ReflectionHelpers.setField(PushManager.INSTANCE, "connected", false);
        PushManager.INSTANCE.context = null;
        // nor the push connection of an earlier test, whose loop would reconnect to a later test's server
        PushTestEnv.stopConnection();
    }

    private static String productionId(Application app) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        // Missing meta-data gives "0", and getInt also yields 0 when the key is absent.
        return appInfo.metaData != null ? String.valueOf(appInfo.metaData.getInt("datareport_production_id")) : "0";
    }

    private static String productionVersion(Application app) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        // Meta-data of any type is used via String.valueOf; without it, the package's versionName
        // is the fallback.
        if (appInfo.metaData != null && appInfo.metaData.get("datareport_production_version") != null) {
            return String.valueOf(appInfo.metaData.get("datareport_production_version"));
        }
        return app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
    }

    /** The system's part: creates the manifest's MainProcessService for the connector's bind. */
    private static void serveMainProcessService(Application app) {
        MainProcessService service = Robolectric.buildService(MainProcessService.class).create().get();
        // Registered for this exact action and package intent; the connector's bind only reaches
        // this service if it uses an equal intent.
        Intent intent = new Intent("com.baidu.dusecurity.hydrogen.action.MAIN_PROCESS_SERVICE").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MainProcessService.class), service.onBind(intent));
    }

    private static void connectAntivirus(final Application app) throws InterruptedException {
        AntivirusService service = Robolectric.buildService(AntivirusService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, AntivirusService.class));
        // for this intent only: other binds (push) keep the service they were given
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AntivirusService.class),
                new ComponentName(app, AntivirusService.class), binder);
        // Counted down as the last step of onConnected, after the risk handler is installed.
        final CountDownLatch connected = new CountDownLatch(1);
        AntivirusManager.getInstance(app).connect(new AntivirusManager.ConnectCallback() {
            @Override
            public void onConnected() {
                // DuSecurityApplication.onConnected
                TrojanScanManager.getInstance();
                TrojanScanManager.registerRiskListener();
                AntivirusManager.notifyService(new AbstractRiskHandler() {
                    @Override
                    public final boolean isWhitelisted(String packageName) {
                        // Unknown packages are never whitelisted; known ones are checked together
                        // with their signature digest.
                        AppInfo3 appInfo = AppManager.getInstance(app).getAppInfo(packageName);
                        if (appInfo != null) {
                            return AntivirusWhitelist.getInstance(app).isWhiteListed(
                                    packageName, AntivirusWhitelist.getSignMd5(app, packageName));
                        }
                        return false;
                    }
                });
                connected.countDown();
            }
        });
        // Polls the latch every 20 ms for up to 10 s, idling the main looper in between, since the
        // callback can only run there; a timeout returns without failing.
        long end = System.currentTimeMillis() + 10000L;
        while (System.currentTimeMillis() < end && !connected.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
