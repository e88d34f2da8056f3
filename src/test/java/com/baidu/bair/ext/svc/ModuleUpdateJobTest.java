package com.baidu.bair.ext.svc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.server.BairStubServer;
import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.update.ModuleUpdateManager;
import com.baidu.dusecurity.update.UpdateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ModuleUpdateJobTest {

    @Test
    public void moduleFileOfferedByServerReachesTheWhitelistListenerOnDisk() throws Exception {
        BairStubServer server = BairTestEnv.startServer();
        final byte[] content = "whitelist-db-v2".getBytes("UTF-8");
        server.addModule(BairTestEnv.SOFT_ID, 7, 2, "DB/antivirus_white_list.db", "antivirus_white_list.db", content);
        // the start begins the module update (ModuleUpdateManager.startUpdate)
        Context app = AppStart.start();
        ModuleUpdateManager updateManager = ModuleUpdateManager.getInstance(app);
        assertNotNull(updateManager.updater);
        final AtomicReference<HashMap> delivered = new AtomicReference<HashMap>();
        updateManager.addListener(new UpdateListener() {
            @Override
            public void onUpdate(HashMap<String, String> params) {
                delivered.set(params);
            }
        });
        // the updater's first check is posted 5 s ahead on its looper
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));

        assertTrue(BairTestEnv.waitFor(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delivered.get() != null && delivered.get().get("DB/antivirus_white_list.db") != null;
            }
        }));
        // the app's listener (VirusScanCallback) put the file in place of the whitelist database
        File file = app.getDatabasePath("antivirus_white_list.db");
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }
}
