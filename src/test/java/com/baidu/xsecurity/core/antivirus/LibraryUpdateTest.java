package com.baidu.xsecurity.core.antivirus;

import com.baidu.dusecurity.module.ModuleTestSupport;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.app.AlarmManager;
import android.content.Intent;

import com.baidu.security.scansdk.SDKDetail;
import com.baidu.security.scansdk.pref.LocalConfigStore;
import com.baidu.security.scansdk.service.ACSService;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.client.ScanResultProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.baidu.security.scanserver.ScanServerStub;

/**
 * Manual virus library update as the update page starts it: EngineClient.updateVirusDb through
 * the bound service; results 1 not allowed, 2 updated, 4 failed.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTest {
    private static final String NEW_LIBRARY = "{\"virus_desc\":[{\"name\":\"Android.New.Sample\",\"rating\":\"4\"}],"
            + "\"virus_data\":[{\"level\":\"4\",\"names\":[\"Android.New.Sample\"],\"sf_md5\":\"0123456789abcdef0123456789abcdef\"}]}";
    private ScanServerStub server;
    private ScanResultProvider provider;

    @Before
    public void setUp() throws Exception {
        server = ModuleTestSupport.startServerOnFreePort();
        server.setLibrary("5", "20261201001", NEW_LIBRARY.getBytes("UTF-8"));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ModuleTestSupport.bindEngine();
        provider = (ScanResultProvider) AntivirusManager.getScanResultProvider(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void updateInstallsTheServersNewerLibraryAndShowsItsVersion() throws Exception {
        assertEquals(2, provider.updateVirusDb(true));
        assertEquals("2026.12.01", provider.getDbVersion());
        LocalConfigStore store = new LocalConfigStore(RuntimeEnvironment.getApplication());
        assertEquals("5", store.getLocalLibVersion());
        assertEquals(ScanServerStub.md5(NEW_LIBRARY.getBytes("UTF-8")),
                ScanServerStub.md5(java.nio.file.Files.readAllBytes(new java.io.File(store.getLocalLibPath()).toPath())));
    }

    @Test
    public void aLibraryInsideAFolderOfTheArchiveIsInstalled() throws Exception {
        server.libraryFolder = "data";
        assertEquals(2, provider.updateVirusDb(true));
        assertEquals("2026.12.01", provider.getDbVersion());
    }

    @Test
    public void theUpdateAlarmMakesTheUpdateServiceInstallTheNewLibrary() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SDKDetail.sdkInit(app);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        app.sendBroadcast(alarm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !"update_local_scan_library".equals(started.getAction()));
        assertEquals(ACSService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(ACSService.class, started).create().startCommand(0, 1);
        final LocalConfigStore store = new LocalConfigStore(app);
        long end = System.currentTimeMillis() + 20000;
        while (!"5".equals(store.getLocalLibVersion()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("2026.12.01", provider.getDbVersion());
    }

    @Test
    public void aDownloadWithTheWrongMd5IsRejectedAndTheOldLibraryStays() throws Exception {
        String before = provider.getDbVersion();
        server.badLibraryMd5 = true;
        assertEquals(4, provider.updateVirusDb(true));
        assertEquals(before, provider.getDbVersion());
    }

    @Test
    public void withoutNetworkTheUpdateIsNotAllowed() {
        setNetwork(null);
        assertEquals(1, provider.updateVirusDb(true));
        server.stop();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals(4, provider.updateVirusDb(true));
    }
}
