package com.baidu.xsecurity.core.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.dusecurity.module.ModsATestSupport;
import com.baidu.security.scansdk.network.protocol.ScanProtocol;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.service.AntivirusService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.baidu.security.scanserver.ScanServerStub;

/**
 * Test side of the app start behind the signature check: what DuSecurityApplication.onCreate does
 * for the engine (AntivirusManager connect), the stand-in scan server, and sample APK files.
 */
final class EngineTestSupport {
    static final String LOCAL_SAMPLE = "DuSecurity local library test sample\n";

    static Properties networkConfig() throws Exception {
        Properties config = new Properties();
        InputStream is = RuntimeEnvironment.getApplication().getAssets().open("av_network.cfg");
        config.load(is);
        is.close();
        return config;
    }

    /**
     * Starts the stand-in server on a free port and points the domain the app read from
     * av_network.cfg (domain_all) at it.
     */
    static ScanServerStub startServer() throws Exception {
        ModsATestSupport.appStart();
        ScanServerStub server = new ScanServerStub(0, networkConfig().getProperty("appsecret")).start();
        for (String name : new String[]{"cachedDomain", "cachedSpeedDomain"}) {
            ModsATestSupport.setStatic(ScanProtocol.class.getName() + "#" + name, "http://localhost:" + server.port() + "/");
        }
        return server;
    }

    /** Binds AntivirusService as the manifest declares it and connects the way onCreate does. */
    static void connect() throws Exception {
        ModsATestSupport.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        AntivirusService service = Robolectric.buildService(AntivirusService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, AntivirusService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AntivirusService.class), binder);
        final CountDownLatch connected = new CountDownLatch(1);
        AntivirusManager.getInstance(app).connect(new AntivirusManager.ConnectCallback() {
            @Override
            public void onConnected() {
                connected.countDown();
            }
        });
        await(connected, 10);
    }

    /** Runs the main looper (where engine callbacks land) until the latch opens. */
    static boolean await(CountDownLatch latch, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (latch.await(20, TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
        return false;
    }

    /** A real APK (the app's own resource package) made unique by one extra entry. */
    static File apk(File dir, String name, String marker) throws Exception {
        Properties testConfig = new Properties();
        testConfig.load(EngineTestSupport.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        dir.mkdirs();
        File out = new File(dir, name);
        ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(testConfig.getProperty("android_resource_apk")));
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out));
        byte[] buffer = new byte[8192];
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            zos.putNextEntry(new ZipEntry(e.getName()));
            for (int n; (n = in.read(buffer)) != -1; ) {
                zos.write(buffer, 0, n);
            }
        }
        in.close();
        zos.putNextEntry(new ZipEntry("assets/marker.txt"));
        zos.write(marker.getBytes("UTF-8"));
        zos.close();
        return out;
    }

    static File file(File dir, String name, String content) throws Exception {
        dir.mkdirs();
        File out = new File(dir, name);
        FileOutputStream os = new FileOutputStream(out);
        os.write(content.getBytes("UTF-8"));
        os.close();
        return out;
    }

    static String md5(File file) throws Exception {
        return ScanServerStub.md5(java.nio.file.Files.readAllBytes(file.toPath()));
    }
}
