/*
 * Runs AutoUpdateService directly with the start action and judges each run by two signs. One is
 * whether the auto-update notice broadcast was sent, and the other is whether the server saw a
 * library upgrade request. Setup starts the server at the configured address with init.tgs as the
 * library on offer. It then connects the engine and reports Wi-Fi and 80% battery, which meet
 * every condition. Each test then breaks one condition.
 */
package com.baidu.dusecurity.module.antivirus.model.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.dusecurity.module.ModuleTestSupport;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.baidu.security.scanserver.ScanServerStub;

/**
 * The automatic library update as ScheduledScanHelper starts it (ACTION_START_AUTO_UPDATE): it
 * updates silently on Wi-Fi with enough battery at most every 72 h, and posts the auto-update
 * notice when the library changed.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateServiceTest {
    private static final String ACTION = "com.baidu.dusecurity.module.antivirus.model.update.action.ACTION_START_AUTO_UPDATE";
    private ScanServerStub server;

    @Before
    public void setUp() throws Exception {
        // The server starts before connectEngine, whose appStart clears the cached domains so that
        // the app uses the configured address this server listens on.
        server = ModuleTestSupport.startServer();
        server.setLibrary("5", "20261214001", ModuleTestSupport.asset("init.tgs"));
        ModuleTestSupport.connectEngine();
        ModuleTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        ModuleTestSupport.setBattery(80);
    }

    @After
    public void tearDown() {
        // Stopping the server frees the fixed configured port for the next test.
        server.stop();
    }

    private boolean runService() throws Exception {
        AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class,
                new Intent(ModuleTestSupport.app(), AutoUpdateService.class).setAction(ACTION)).create().get();
        // onHandleIntent is called on the test thread, and any AsyncTasks it queues are finished
        // by the next call.
        service.onHandleIntent(new Intent(ACTION));
        ModuleTestSupport.finishAsyncTasks();
        // The notice counts as sent if any broadcast so far carries the extra REAL_ACTION with the
        // auto-update value.
        for (Intent sent : shadowOf(ModuleTestSupport.app()).getBroadcastIntents()) {
            if ("com.baidu.dusecurity.notification.AUTO_UPDATE".equals(sent.getStringExtra("REAL_ACTION"))) {
                return true;
            }
        }
        return false;
    }

    private boolean libraryRequested() {
        for (String path : server.requests) {
            // Only the upgrade path counts; any other request this run makes does not.
            if (path.endsWith("/v1/security/upgrade")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void updatesOnWifiAndPostsTheAutoUpdateNotice() throws Exception {
        assertTrue(runService());
        assertTrue(libraryRequested());
    }

    @Test
    public void doesNothingWhenTheLastUpdateIsUnder72HoursOld() throws Exception {
        // 71 h is 255,600,000 ms, which is under the 72 h limit, so the run must skip.
        PrefsManager.getInstance().putLong(ModuleTestSupport.app(), "imconfg", "last_update_lib_time",
                System.currentTimeMillis() - 71L * 60 * 60 * 1000);
        assertFalse(runService());
        assertFalse(libraryRequested());
    }

    @Test
    public void doesNothingOnMobileData() throws Exception {
        ModuleTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertFalse(runService());
        assertFalse(libraryRequested());
    }

    @Test
    public void doesNothingBelow20PercentBattery() throws Exception {
        ModuleTestSupport.setBattery(19);
        assertFalse(runService());
        // Stricter than the other cases: below 20% no request of any kind may reach the server.
        assertEquals(0, server.requests.size());
    }
}
