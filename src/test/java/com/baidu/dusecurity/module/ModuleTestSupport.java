/*
 * Gives the module tests a fresh app state for each test. It resets static fields by reflection,
 * reconnects the antivirus engine through a bound service, and starts a ScanServerStub at the
 * address the app reads from av_network.cfg. It also lets the main looper run while background
 * work finishes, and sets network, battery, assets, APK files and installed packages. Call order
 * matters: appStart clears the cached scan domains, so it must run before startServerOnFreePort
 * points them at the server. connectEngine also runs appStart, so it belongs before that call, or
 * bindEngine alone after it.
 */
package com.baidu.dusecurity.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.service.AntivirusService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.baidu.security.scanserver.ScanServerStub;

/**
 * Test side of the app start behind the signature check for the module jobs: the engine
 * connection DuSecurityApplication.onCreate makes, the stand-in scan server on the port the asset
 * av_network.cfg names, the network and the battery the device reports.
 */
public final class ModuleTestSupport {

    public static Application app() {
        // Every helper reads the current test's application from here rather than keeping one,
        // since each test gets a new application.
        return RuntimeEnvironment.getApplication();
    }

    /** What DuSecurityApplication.onCreate sets up after its check for every process. */
    public static void appStart() {
        // Drops the previous test's singletons first, so nothing built below holds an old context.
        freshProcess();
        for (String name : new String[]{"cachedDomain", "cachedSpeedDomain"}) {
            // Setting both cached domains to null keeps the previous test's server address from
            // carrying over.
            setStatic("com.baidu.security.scansdk.network.protocol.ScanProtocol#" + name, null);
        }
        com.baidu.xsecurity.common.util.AppContext.init(app());
    }

    /**
     * Robolectric keeps static fields from one test to the next in one JVM, while a real process
     * starts without them: the process-wide singletons (they hold the previous test's context)
     * are dropped here.
     */
    public static void freshProcess() {
        // Each entry has the form "class#field" for setStatic, and all are set to null so the next
        // getInstance builds a new object for this test's application.
        String[] singletons = {
            "com.baidu.xsecurity.core.antivirus.internal.ScanManager#instance",
            "com.baidu.xsecurity.core.antivirus.client.AntivirusManager#instance",
            "com.baidu.xsecurity.core.antivirus.client.AntivirusManager#antivirusService",
            "com.baidu.xsecurity.core.antivirus.internal.client.AntivirusClient#instance",
            "com.baidu.xsecurity.core.antivirus.internal.client.EngineClient#instance",
            "com.baidu.xsecurity.core.antivirus.internal.client.ScanClient#instance",
            "com.baidu.xsecurity.common.util.apps.AppManager#instance",
            "com.baidu.dusecurity.util.BroadcastReceiverManager#instance",
            "com.baidu.dusecurity.module.protection.controller.ProtectionController#instance",
            "com.baidu.dusecurity.module.protection.controller.ProtectionNotificationManager#instance",
            "com.baidu.dusecurity.module.protection.controller.RiskDialogManager#instance",
            "com.baidu.dusecurity.module.sdcarddetect.RiskDialogManager#instance",
            "com.baidu.dusecurity.module.sdcarddetect.RiskNotificationManager#instance",
            "com.baidu.dusecurity.module.sdcarddetect.SdCardDetector#instance",
            "com.baidu.dusecurity.module.scanbyshortcut.ScanDialogManager#instance",
            "com.baidu.dusecurity.module.scanbyshortcut.ScanNotificationManager#instance",
            "com.baidu.dusecurity.module.scanbyshortcut.ShortcutScanManager#instance",
            "com.baidu.dusecurity.commonui.ToastManager#instance",
            "com.baidu.dusecurity.module.antivirus.data.AntivirusWhitelist#instance",
            "com.baidu.security.samplewanted.SampleWantedManager#instance",
            "com.baidu.security.samplewanted.db.SampleWantedCache#instance",
            "com.baidu.security.samplewanted.common.PreferenceManager#instance",
            "com.baidu.security.scansdk.core.LocalScanEngine#instance",
            "com.baidu.security.scansdk.db.LocalScanCache#instance",
            "com.baidu.security.scansdk.db.CloudScanCache#instance",
        };
        for (String name : singletons) {
            setStatic(name, null);
        }
        // Clears any scan flag left set by a previous test, so the engine does not start out
        // marked as scanning.
        setStatic("com.baidu.xsecurity.core.antivirus.internal.service.EngineStub#isScanning", false);
        // the engine library is not loaded yet in a new process
        setStatic("com.baidu.security.acs.AcsNative#sIsInitFail", true);
    }

    /** Sets the static field "class#field". */
    public static void setStatic(String name, Object value) {
        try {
            // The name is split at its first '#'. A name without '#' makes substring throw, and
            // like a missing class or field, that error is wrapped below.
            java.lang.reflect.Field field = Class.forName(name.substring(0, name.indexOf('#')))
                    .getDeclaredField(name.substring(name.indexOf('#') + 1));
            field.setAccessible(true);
            // A null target works only for static fields, and a boxed value such as false is
            // unboxed for a boolean field.
            field.set(null, value);
        } catch (Exception e) {
            // Any failure becomes an unchecked exception, so a renamed field fails the test at
            // once.
            throw new IllegalStateException(e);
        }
    }

    public static ScanServerStub startServer() throws Exception {
        Properties config = new Properties();
        InputStream is = app().getAssets().open("av_network.cfg");
        config.load(is);
        is.close();
        // The port comes from the domain_all URL in the app's own config, so the app's requests
        // reach this server without any redirect.
        int port = java.net.URI.create(config.getProperty("domain_all")).getPort();
        // The server gets the appsecret from the same config, so it matches what the app sends.
        return new ScanServerStub(port, config.getProperty("appsecret")).start();
    }

    /**
     * The stand-in server on a free port, with the domains the app read from av_network.cfg
     * (domain_all) pointed at it.
     */
    public static ScanServerStub startServerOnFreePort() throws Exception {
        // Runs first because appStart clears the cached domains; done afterwards, it would undo
        // the redirect set below.
        appStart();
        Properties config = new Properties();
        InputStream is = app().getAssets().open("av_network.cfg");
        config.load(is);
        is.close();
        ScanServerStub server = new ScanServerStub(0, config.getProperty("appsecret")).start();
        for (String name : new String[]{"cachedDomain", "cachedSpeedDomain"}) {
            // Both the normal and the speed domain point at the port the server actually took,
            // with a trailing slash.
            setStatic("com.baidu.security.scansdk.network.protocol.ScanProtocol#" + name, "http://localhost:" + server.port() + "/");
        }
        return server;
    }

    public static void connectEngine() throws Exception {
        appStart();
        // bindEngine resets the singletons again but leaves the cached domains as appStart left
        // them, that is null.
        bindEngine();
    }

    /** Binds AntivirusService as the manifest declares it and connects the way onCreate does. */
    public static void bindEngine() throws Exception {
        freshProcess();
        Application app = app();
        // The service instance comes from Robolectric, and its binder is what the app receives
        // when it binds.
        AntivirusService service = Robolectric.buildService(AntivirusService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, AntivirusService.class));
        // From here on, binding to AntivirusService hands back this binder, just as a service
        // declared in the manifest would.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AntivirusService.class), binder);
        final CountDownLatch connected = new CountDownLatch(1);
        AntivirusManager.getInstance(app).connect(new AntivirusManager.ConnectCallback() {
            @Override
            public void onConnected() {
                connected.countDown();
            }
        });
        // Returns after at most about 10 s whether or not onConnected ran, since the result is not
        // checked.
        await(connected, 10);
    }

    /** Runs the main looper until the latch opens. */
    public static boolean await(CountDownLatch latch, int seconds) throws InterruptedException {
        // The product is taken as a long. With seconds = 10, the deadline is 10,000 ms away.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Idling comes before each wait, because a callback posted to the paused main looper
            // would never run while this thread only waited.
            shadowOf(Looper.getMainLooper()).idle();
            // Short waits keep the looper serviced. Over 10 s that makes up to about 500 rounds of
            // 20 ms each.
            if (latch.await(20, TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
        return false;
    }

    /** Lets time pass for background threads and delayed messages while the main looper keeps running. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs at least once, so idle(0) still gives one round of 10 ms.
        do {
            // the clock the app's handlers read moves on with real time
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            // The real sleep lets background threads progress at the same pace as the looper
            // clock; idle(100) makes about ten rounds.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits for the AsyncTasks queued so far, then delivers their results on the main looper. */
    public static void finishAsyncTasks() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
        // task queued earlier has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        await(done, 60);
        // After the latch opens, this idle delivers the results those tasks posted back to the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1 for no network. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type gives a null active network, so the app sees no connection. Otherwise
        // the network is connected and available, with subtype 0.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    public static void setBattery(int percent) {
        // With a scale of 100, level/scale equals the percent. A sticky broadcast is also handed
        // to receivers that register later.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    public static byte[] asset(String name) throws Exception {
        InputStream is = app().getAssets().open(name);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies the whole asset in 8 KB chunks until read returns -1.
        for (int n; (n = is.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        is.close();
        return out.toByteArray();
    }

    /** A real APK (the app's own resource package) made unique by one extra entry. */
    public static File apk(File dir, String name, String marker) throws Exception {
        Properties testConfig = new Properties();
        testConfig.load(ModuleTestSupport.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        dir.mkdirs();
        File out = new File(dir, name);
        // The source is the resource APK named by the android_resource_apk property in
        // Robolectric's test config.
        ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(testConfig.getProperty("android_resource_apk")));
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out));
        byte[] buffer = new byte[8192];
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // A new entry is made from the name only, so the output stream works out sizes and
            // checksums itself instead of reusing the source's.
            zos.putNextEntry(new ZipEntry(e.getName()));
            for (int n; (n = in.read(buffer)) != -1; ) {
                zos.write(buffer, 0, n);
            }
        }
        in.close();
        // The marker entry makes files with different markers differ in bytes and MD5. The source
        // must not already hold assets/marker.txt, or this entry becomes a duplicate.
        zos.putNextEntry(new ZipEntry("assets/marker.txt"));
        zos.write(marker.getBytes("UTF-8"));
        zos.close();
        return out;
    }

    public static String md5(File file) throws Exception {
        // Hashes the file with the server's own md5, so the value matches what the server compares
        // against.
        return ScanServerStub.md5(java.nio.file.Files.readAllBytes(file.toPath()));
    }

    /** Installs the APK under the package name, as the package manager would list it. */
    public static void install(String packageName, String label, File apk) {
        // Only the package name, source path and label are set; no signatures are added.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }
}
