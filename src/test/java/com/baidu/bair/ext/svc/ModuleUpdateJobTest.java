/*
 * Two end-to-end update checks. In the first, a module file the server offers must reach the app's
 * update listeners and land at its destination. In the second, a hotfix patch must land in the
 * hotfix patch folder. Each test seeds the server before AppStart.start, moves Robolectric's clock
 * past the delay of the first check so that check runs, and then polls for the result.
 */
package com.baidu.bair.ext.svc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdater;
import com.baidu.bair.impl.hotfix.HotfixUpdater;
import com.baidu.bair.impl.hotfix2.HotfixManager;
import com.baidu.bair.server.BairStubServer;
import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.update.ModuleUpdateManager;
import com.baidu.dusecurity.update.UpdateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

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
        // Arguments as they stand: the test soft id, 7, 2, the module path, the file name and the
        // bytes. The module path is the key that the listener's map later holds.
        server.addModule(BairTestEnv.SOFT_ID, 7, 2, "DB/antivirus_white_list.db", "antivirus_white_list.db", content);
        // the start begins the module update (ModuleUpdateManager.startUpdate)
        Context app = AppStart.start();
        ModuleUpdateManager updateManager = ModuleUpdateManager.getInstance(app);
        // updater is read directly; null here means the start never created it and no check would
        // run.
        assertNotNull(updateManager.updater);
        // AtomicReference because onUpdate may be called from the updater's thread rather than the
        // test thread.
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
                // Waits for this module's key specifically, so deliveries for other modules do not
                // end the wait early.
                return delivered.get() != null && delivered.get().get("DB/antivirus_white_list.db") != null;
            }
        }));
        // the app's listener (VirusScanCallback) put the file in place of the whitelist database
        File file = app.getDatabasePath("antivirus_white_list.db");
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void hotfixPatchOfferedByServerReachesThePatchFolder() throws Exception {
        BairStubServer server = BairTestEnv.startServer();
        final byte[] content = "hotfix-patch-v3".getBytes("UTF-8");
        // soft id 308 is the hotfix channel's (ServiceCore.appInfo), which the framework's init starts
        server.addModule("308", 1, 3, "hotfix", "patch_one.jar", content);
        AppStart.start();
        // the framework outlives a test here, and Robolectric empties background loopers between
        // tests: the channel's check is started again, as a new process's init starts it
        ((IModuleUpdater) ReflectionHelpers.getField(HotfixUpdater.getInstance(), "updater")).start();
        final AtomicReference<File> patch = new AtomicReference<File>();
        // the first check comes 5 s after the start
        assertTrue(BairTestEnv.waitFor(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The clock is moved on every poll round, so any later checks the updater
                // schedules also come due, not only the first.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
                // The singleton is read through reflection; while it is still null, patch stays
                // unset and the poll keeps going.
                HotfixManager hotfix = ReflectionHelpers.getStaticField(HotfixManager.class, "instance");
                if (hotfix != null) {
                    patch.set(new File(hotfix.patchDir, "patch_one.jar"));
                }
                // Requires exists() and not just a non-null File, because the folder is known
                // before the patch file is written into it.
                return patch.get() != null && patch.get().exists();
            }
        }));
        // The patch on disk must equal the bytes the server offered.
        assertArrayEquals(content, Files.readAllBytes(patch.get().toPath()));
    }
}
