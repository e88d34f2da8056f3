package com.baidu.xsecurity.core.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.client.ScanClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.ScanServerStub;

@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    private ScanServerStub server;

    @Before
    public void setUp() throws Exception {
        server = EngineTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storageScanFindsCloudAndLibraryVirusesAndCleanApk() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        File cloudApk = EngineTestSupport.apk(dir, "cloud.apk", "cloud");
        File libraryApk = EngineTestSupport.file(dir, "library.apk", EngineTestSupport.LOCAL_SAMPLE);
        File cleanApk = EngineTestSupport.apk(dir, "clean.apk", "clean");
        server.addVerdict(EngineTestSupport.md5(cloudApk), 4, "Android.Cloud.Trojan", "Payment");

        EngineTestSupport.connect();
        final Map<String, Risk> found = new HashMap<String, Risk>();
        final CountDownLatch done = new CountDownLatch(1);
        ScanClient client = (ScanClient) AntivirusManager.getClient(RuntimeEnvironment.getApplication());
        int id = client.startScan(2, new ScanCallback() {
            public void onFileScanned(int id, int total) {}
            public void onProgress(int id) { done.countDown(); }
            public void onRiskFound(Risk risk) { found.put(new File(risk.filePath).getName(), risk); }
            public void onError(int id, int code) {}
            public void onFileStarted(String path) {}
        });
        assertTrue(id >= 0);
        assertTrue(EngineTestSupport.await(done, 30));

        assertTrue(found.get("cloud.apk").isRisky());
        assertEquals("Android.Cloud.Trojan", found.get("cloud.apk").virusTags[0]);
        assertTrue(found.get("library.apk").isRisky());
        assertEquals("Android.Test.LocalSample", found.get("library.apk").virusTags[0]);
        assertEquals(1, found.get("clean.apk").level);
        assertTrue(!found.get("clean.apk").isRisky());
        assertTrue(server.requests.contains("/v3/security/scan"));
    }
}
