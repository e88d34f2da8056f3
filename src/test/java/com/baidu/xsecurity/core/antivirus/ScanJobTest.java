/*
 * Each test writes APKs or library samples to the Download folder or installs them as apps, sets
 * verdicts on a fresh ScanServerStub, runs one scan through ScanClient and checks the risks
 * reported. The scan helper binds the engine, collects risks by file name and waits on a latch, so
 * each test calls it only after its files, verdicts and network are set up. The later tests cover
 * sample upload and acting on a found risk.
 */
package com.baidu.xsecurity.core.antivirus;

import com.baidu.dusecurity.module.ModuleTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.baidu.security.samplewanted.service.SampleWantedIntentService;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.client.RiskRepository;
import com.baidu.xsecurity.core.antivirus.internal.client.ScanClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.baidu.security.scanserver.ScanServerStub;

/**
 * A scan as the Trojan page starts it: ScanClient.startScan(mode) through the bound
 * AntivirusService, cloud verdicts from the stand-in server, the rest from the local engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    /**
     * Created fresh for each test, so verdicts, wanted samples and request logs never carry over
     * between tests.
     */
    private ScanServerStub server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = ModuleTestSupport.startServerOnFreePort();
        // All storage samples go here, on external storage.
        dir = new File(Environment.getExternalStorageDirectory(), "Download");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, Risk> scan(int mode) throws Exception {
        // Binds again on every call; one test calls scan twice.
        ModuleTestSupport.bindEngine();
        final Map<String, Risk> found = new HashMap<String, Risk>();
        // Opened by the first onProgress call; the map then holds whatever risks arrived before
        // it.
        final CountDownLatch done = new CountDownLatch(1);
        ScanClient client = (ScanClient) AntivirusManager.getClient(RuntimeEnvironment.getApplication());
        int id = client.startScan(mode, new ScanCallback() {
            public void onFileScanned(int id, int total) {}
            public void onProgress(int id) { done.countDown(); }
            // Keyed by file name alone, so a later risk for a same-named file in another folder
            // replaces the earlier one.
            public void onRiskFound(Risk risk) { found.put(new File(risk.filePath).getName(), risk); }
            public void onError(int id, int code) {}
            public void onFileStarted(String path) {}
        });
        assertTrue(id >= 0);
        // Fails if the latch is not opened within the limit of 30.
        assertTrue(ModuleTestSupport.await(done, 30));
        return found;
    }

    private void assertVerdicts(Map<String, Risk> found) {
        assertTrue(found.get("cloud.apk").isRisky());
        assertEquals("Android.Cloud.Trojan", found.get("cloud.apk").virusTags[0]);
        assertTrue(found.get("library.apk").isRisky());
        assertEquals("Android.Test.LocalSample", found.get("library.apk").virusTags[0]);
        // Level 1 is what EngineRulesTest shows for a LOW_RISK grade, yet this file must not count
        // as risky.
        assertEquals(1, found.get("clean.apk").level);
        assertFalse(found.get("clean.apk").isRisky());
    }

    @Test
    public void storageScanReportsCloudAndLibraryVirusesAndTheCleanApkAsSafe() throws Exception {
        File cloudApk = ModuleTestSupport.apk(dir, "cloud.apk", "cloud");
        EngineTestSupport.file(dir, "library.apk", EngineTestSupport.LOCAL_SAMPLE);
        ModuleTestSupport.apk(dir, "clean.apk", "clean");
        // The verdict is keyed by the md5 of the APK's bytes, so only cloud.apk gets it.
        server.addVerdict(ModuleTestSupport.md5(cloudApk), 4, "Android.Cloud.Trojan", "Payment");

        assertVerdicts(scan(2));
        // Proves the cloud path was asked and not just the local engine.
        assertTrue(server.requests.contains("/v3/security/scan"));
    }

    @Test
    public void installedAppScanReportsCloudAndLibraryVirusesAndTheCleanAppAsSafe() throws Exception {
        // Each app's APK sits in its own subfolder, but the names stay distinct so the name-keyed
        // map keeps all three.
        File cloudApk = ModuleTestSupport.apk(new File(dir, "a"), "cloud.apk", "cloud-installed");
        ModuleTestSupport.install("com.example.cloudtrojan", null, cloudApk);
        ModuleTestSupport.install("com.example.localtrojan", null, EngineTestSupport.file(new File(dir, "b"), "library.apk", EngineTestSupport.LOCAL_SAMPLE));
        ModuleTestSupport.install("com.example.clean", null, ModuleTestSupport.apk(new File(dir, "c"), "clean.apk", "clean-installed"));
        server.addVerdict(ModuleTestSupport.md5(cloudApk), 4, "Android.Cloud.Trojan", "Remote");

        // Mode 1 here and mode 2 in the storage tests; the same verdicts are expected from both.
        assertVerdicts(scan(1));
    }

    @Test
    public void withTheServerDownTheLocalEngineStillFindsTheLibraryEntry() throws Exception {
        // Stopped before any file is written or scan started, so no cloud verdict can come back;
        // the clean APK must still be reported as not risky.
        server.stop();
        EngineTestSupport.file(dir, "library.apk", EngineTestSupport.LOCAL_SAMPLE);
        ModuleTestSupport.apk(dir, "clean.apk", "clean-offline");

        Map<String, Risk> found = scan(2);
        assertEquals("Android.Test.LocalSample", found.get("library.apk").virusTags[0]);
        assertFalse(found.get("clean.apk").isRisky());
    }

    @Test
    public void withoutNetworkOnlyTheLocalEngineScans() throws Exception {
        File cloudApk = ModuleTestSupport.apk(dir, "cloud.apk", "cloud-no-network");
        EngineTestSupport.file(dir, "library.apk", EngineTestSupport.LOCAL_SAMPLE);
        server.addVerdict(ModuleTestSupport.md5(cloudApk), 4, "Android.Cloud.Trojan", "Payment");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the cloud verdict set above must not be used: cloud.apk is still
        // reported, but not as risky, and the scan path is never requested.
        shadowOf(cm).setActiveNetworkInfo(null);

        Map<String, Risk> found = scan(2);
        assertEquals("Android.Test.LocalSample", found.get("library.apk").virusTags[0]);
        assertFalse(found.get("cloud.apk").isRisky());
        assertFalse(server.requests.contains("/v3/security/scan"));
    }

    /** The next start of the sample upload service the scan asked for, or null. */
    private static Intent sampleUploadStarted() {
        // Each getNextStartedService call removes that intent from the queue, so skipped starts
        // are gone and a later call sees only newer ones.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (SampleWantedIntentService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void aScanUploadsTheSampleTheServerWantsAndNothingWhileTheDeviceHoldsNone() throws Exception {
        // Written to the app's private files folder, outside Download; the server lists its md5 as
        // wanted.
        File sample = ModuleTestSupport.apk(RuntimeEnvironment.getApplication().getFilesDir(), "wanted.apk", "wanted");
        server.addWanted(ModuleTestSupport.md5(sample));
        ModuleTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ModuleTestSupport.apk(dir, "clean.apk", "clean-not-wanted");

        scan(2);
        assertTrue(server.requests.contains("/v1/security/wanted/list"));
        // The wanted list was fetched, but with no wanted file in Download, no upload is started.
        assertNull(sampleUploadStarted());

        // A copy in Download has the same md5, so the second scan meets the wanted sample.
        java.nio.file.Files.copy(sample.toPath(), new File(dir, "wanted.apk").toPath());
        scan(2);
        Intent started = sampleUploadStarted();
        // Confirms that the manifest declares the service this intent names.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(started, 0));
        // Robolectric does not run started services, so the service is built and given the intent
        // here.
        Robolectric.buildService(SampleWantedIntentService.class, started).create().startCommand(0, 1);
        // Idles with 50 each round for up to 20 s until the server records an upload; exactly one,
        // with the sample's md5, is expected.
        long end = System.currentTimeMillis() + 20000;
        while (server.uploads.isEmpty() && System.currentTimeMillis() < end) {
            ModuleTestSupport.idle(50);
        }
        assertEquals(Collections.singletonList(ModuleTestSupport.md5(sample)), server.uploads);
    }

    @Test
    public void ignoringARiskMovesItToTheIgnoredCountAndRemovingDeletesTheFile() throws Exception {
        File ignoredFile = EngineTestSupport.file(dir, "library.apk", EngineTestSupport.LOCAL_SAMPLE);
        File removedFile = EngineTestSupport.file(dir, "fakebank.apk", "DuSecurity fake bank sample\n");
        Map<String, Risk> found = scan(2);
        ScanClient client = (ScanClient) AntivirusManager.getClient(RuntimeEnvironment.getApplication());
        RiskRepository repository = (RiskRepository) AntivirusManager.getRiskRepository(RuntimeEnvironment.getApplication());
        // Read after the scan, so the check is relative to whatever was already ignored.
        int before = repository.getIgnoredCount();

        // Passing true and then false as the second argument ignores the risk and then restores
        // it; the count must move by one each way.
        assertTrue(client.processRisk(found.get("library.apk"), true, true));
        assertEquals(before + 1, repository.getIgnoredCount());
        assertTrue(client.processRisk(found.get("library.apk"), false, true));
        assertEquals(before, repository.getIgnoredCount());

        assertNotNull(found.get("fakebank.apk"));
        // cleanRisk must delete only the chosen file; the ignored library sample stays on storage.
        assertTrue(client.cleanRisk(found.get("fakebank.apk")));
        assertFalse(removedFile.exists());
        assertTrue(ignoredFile.exists());
    }
}
