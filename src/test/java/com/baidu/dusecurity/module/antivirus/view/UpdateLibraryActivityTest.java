/*
 * Runs the virus-library update screen against a scan server that each test starts in setUp. setUp
 * serves a library and connects the engine on Wi-Fi. Each test then builds the activity, which
 * begins the update by itself during setup, and finishUpdate pumps async tasks and the main looper
 * until the status leaves the checking text. The cases are a successful update, a failure with the
 * server stopped followed by a retry, and a mobile-data prompt whose cancel ends the activity
 * without an upgrade request.
 */
package com.baidu.dusecurity.module.antivirus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.ModuleTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.baidu.security.scanserver.ScanServerStub;

/**
 * The library update screen as the drawer opens it: it shows the local version, updates against
 * the stand-in scan server and shows the result and the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateLibraryActivityTest {
    private ScanServerStub server;

    @Before
    public void setUp() throws Exception {
        server = ModuleTestSupport.startServer();
        // The library must be set before any activity is built, since the update starts during the
        // activity's setup.
        server.setLibrary("5", "20261214001", ModuleTestSupport.asset("init.tgs"));
        ModuleTestSupport.connectEngine();
        // Wi-Fi keeps the mobile-data prompt away; the mobile test overrides this before building.
        ModuleTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // Stops whatever server the field holds at the end. In the retry test that is the second
        // server, because the first was already stopped and the field was reassigned.
        server.stop();
    }

    private static String text(UpdateLibraryActivity activity, int id) {
        // The cast throws ClassCastException if the id does not name a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the update task end and the update animation play to its end. */
    private static void finishUpdate(UpdateLibraryActivity activity) throws Exception {
        String checking = activity.getString(R.string.virus_db_check_update);
        // Runs at most 120 rounds of 500 ms, so at most 60 s of looper time, and leaves early once
        // the status differs from the checking text. If the status never changes, it returns
        // quietly and the caller's assertions fail.
        for (int i = 0; i < 120 && checking.equals(text(activity, R.id.update_status)); i++) {
            // Async tasks finish first so that their results are already posted when the looper
            // idles.
            ModuleTestSupport.finishAsyncTasks();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void updatesAgainstTheServerAndShowsTheNewVersion() throws Exception {
        UpdateLibraryActivity activity = Robolectric.buildActivity(UpdateLibraryActivity.class).setup().get();
        finishUpdate(activity);

        assertEquals(activity.getString(R.string.virus_bd_update_done), text(activity, R.id.update_status));
        // The expected suffix comes from the library version served in setUp, so both values must
        // change together.
        assertTrue(text(activity, R.id.current_version).endsWith("2026.12.14"));
    }

    @Test
    public void withTheServerDownItFailsKeepsTheLocalVersionAndRetryShowsTheUpdatedLibrary() throws Exception {
        // The server is stopped before the build, so the update that starts at setup fails.
        server.stop();
        UpdateLibraryActivity activity = Robolectric.buildActivity(UpdateLibraryActivity.class).setup().get();
        finishUpdate(activity);
        assertEquals(activity.getString(R.string.virus_bd_update_failed), text(activity, R.id.update_status));
        // the local version stays on show
        assertEquals(activity.getString(R.string.virus_bd_current_ver) + " 2015.10.22", text(activity, R.id.current_version));
        View retry = activity.findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The new server goes into the field so that tearDown stops it. Its library is set before
        // the click that starts the retry.
        server = ModuleTestSupport.startServer();
        server.setLibrary("5", "20261214001", ModuleTestSupport.asset("init.tgs"));
        retry.performClick();
        finishUpdate(activity);
        assertEquals(activity.getString(R.string.virus_bd_update_done), text(activity, R.id.update_status));
        assertTrue(text(activity, R.id.current_version).endsWith("2026.12.14"));
    }

    @Test
    public void onMobileDataItAsksFirstAndCancelLeavesWithoutUpdating() throws Exception {
        ModuleTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        ActivityController<UpdateLibraryActivity> controller = Robolectric.buildActivity(UpdateLibraryActivity.class).setup();
        // The latest dialog is the prompt that the activity showed during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_cancel).performClick();
        assertTrue(controller.get().isFinishing());
        // Draining async tasks first means any upgrade request that had been queued would already
        // have reached the server before the paths are checked.
        ModuleTestSupport.finishAsyncTasks();
        for (String path : server.requests) {
            assertFalse(path.endsWith("/v1/security/upgrade"));
        }
    }
}
