/*
 * Exercises the one-tap scan in four steps: the shortcut broadcast's target, a scan started from
 * that screen ending in a risk notification, the result screen opened from that notification, and
 * cancelling a running scan. Each scan test installs an app whose APK content the shipped virus
 * library recognises and opens OneKeyScanAnimation. It then takes the service start that screen
 * requested and runs OneKeyScanService with that intent. Finally it polls for notification id
 * 268435457 carrying a contentIntent, and afterwards reads ShortcutScanManager's static scanning
 * state and risk count. The process list set in setUp must be in place before any scan starts.
 */
package com.baidu.dusecurity.module.scanbyshortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.ModuleTestSupport;
import com.baidu.dusecurity.module.scanbyshortcut.util.ShortcutCreator;
import com.baidu.security.scanserver.ScanServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * One-tap scan from the home-screen shortcut: the shortcut names OneKeyScanAnimation, which starts
 * OneKeyScanService; the scan of the installed apps ends in the risk notification.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyScanJobTest {
    private ScanServerStub server;
    private android.app.Application app;

    @Before
    public void setUp() throws Exception {
        app = ModuleTestSupport.app();
        server = ModuleTestSupport.startServer();
        ModuleTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        ModuleTestSupport.connectEngine();
        // the app's UI process, which the one-tap scan ends when it starts
        android.app.ActivityManager.RunningAppProcessInfo ui = new android.app.ActivityManager.RunningAppProcessInfo(
                "com.baidu.dusecurity.hydrogen", 99999, null);
        // Replaces the shadow ActivityManager's process list with this single entry (pid 99999),
        // so the scan sees exactly one process under the app's package name.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(ui));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theShortcutBroadcastNamesTheOneTapScanScreen() {
        ShortcutCreator.createShortcut(app, app.getString(R.string.oks_shortcut_name), OneKeyScanAnimation.class.getName());
        // Takes the most recent broadcast, which must be the one createShortcut just sent.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
        // The shortcut's launch intent travels as EXTRA_SHORTCUT_INTENT, and its component must be
        // the animation screen so that tapping the shortcut starts the scan.
        Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(OneKeyScanAnimation.class.getName(), target.getComponent().getClassName());
    }

    /** An app whose APK the shipped virus library (asset init.tgs) knows. */
    private static void installRiskyApp(String pkg) throws Exception {
        // The file goes to <external storage>/<pkg>/base.apk. Its content, trailing newline
        // included, is the sample itself, so any change makes it a different file.
        File apk = new File(Environment.getExternalStorageDirectory(), pkg + "/base.apk");
        apk.getParentFile().mkdirs();
        java.io.FileOutputStream os = new java.io.FileOutputStream(apk);
        os.write("DuSecurity local library test sample\n".getBytes("UTF-8"));
        os.close();
        ModuleTestSupport.install(pkg, "Risky One", apk);
    }

    /**
     * Returns the notification posted under id 268435457 only once it carries a contentIntent,
     * otherwise null; a notification under that id without one does not count.
     */
    private Notification riskNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(268435457);
        return n != null && n.contentIntent != null ? n : null;
    }

    /** Opens the shortcut's screen and runs the service it starts. */
    private OneKeyScanService startFromShortcut() {
        // Clearing first makes getNextStartedService return the start the animation screen
        // requests, not one left over from earlier.
        shadowOf(app).clearStartedServices();
        // setup takes the screen through create, start and resume; the next line requires that it
        // asked for OneKeyScanService during that time.
        Robolectric.buildActivity(OneKeyScanAnimation.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OneKeyScanService.ACTION_START_ONE_KEY_SCAN, started.getAction());
        // The service is built with the intent the screen sent and started with start id 1, as if
        // the system had delivered that start.
        return Robolectric.buildService(OneKeyScanService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void aScanWithOneRiskyAppEndsInTheRiskNotification() throws Exception {
        installRiskyApp("com.example.riskyone");

        startFromShortcut();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification risk = null;
        // Polls up to 600 rounds of idle(50). By the time the risk notification arrives, the scan
        // must be over and must have counted at least the one risky app.
        for (int i = 0; i < 600 && risk == null; i++) {
            ModuleTestSupport.idle(50);
            Notification n = shadowOf(nm).getNotification(268435457);
            if (n != null && n.contentIntent != null) {
                risk = n;
            }
        }
        assertNotNull(risk);
        assertFalse(ShortcutScanManager.isScanning());
        assertTrue(ShortcutScanManager.getRiskCount() >= 1);
    }

    @Test
    public void theRiskNotificationOpensTheResultScreenAndIgnoringTheOnlyAppShowsTheSafePage() throws Exception {
        installRiskyApp("com.example.riskytwo");
        startFromShortcut();
        Notification risk = null;
        for (int i = 0; i < 600 && risk == null; i++) {
            ModuleTestSupport.idle(50);
            risk = riskNotification();
        }
        // The intent saved in the notification's PendingIntent must carry oneKeyScanResult set to
        // 1; with a default of 0, a missing extra fails the check.
        Intent open = shadowOf(risk.contentIntent).getSavedIntent();
        assertEquals(1, open.getIntExtra("oneKeyScanResult", 0));
        // The finish screen is started with exactly that intent, as tapping the notification would
        // do.
        com.baidu.dusecurity.module.scanbyshortcut.finishpage.OneKeyScanFinishActivity page = Robolectric
                .buildActivity(com.baidu.dusecurity.module.scanbyshortcut.finishpage.OneKeyScanFinishActivity.class, open)
                .setup().get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) page
                .findViewById(R.id.one_key_finish_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        // ignoring the only app empties the list; the safe page follows when the undo bar goes
        ModuleTestSupport.idle(200);
        // The idle(200) just before gives the list time to lay out its first row, which
        // getChildAt(0) needs.
        list.getChildAt(0).findViewById(R.id.trojan_btnScanFinishIgnore).performClick();
        ModuleTestSupport.idle(200);
        assertEquals(0, list.getAdapter().getItemCount());
        // idle(6000) outlasts the undo bar, after which the safe view must be visible.
        ModuleTestSupport.idle(6000);
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.trojan_scan_finish_sd_safe).getVisibility());
    }

    @Test
    public void anAppScreenComingToTheFrontCancelsARunningScan() throws Exception {
        installRiskyApp("com.example.riskythree");
        OneKeyScanService service = startFromShortcut();
        // Waits up to 200 rounds of idle(10) for the scan to be running, so that the cancel
        // arrives mid-scan.
        for (int i = 0; i < 200 && !ShortcutScanManager.isScanning(); i++) {
            ModuleTestSupport.idle(10);
        }
        assertTrue(ShortcutScanManager.isScanning());
        // what every app screen sends from onResume
        Intent suicide = new Intent(OneKeyScanService.ACTION_START_ONE_KEY_SCAN).putExtra("SUICIDE", true);
        // The start action with SUICIDE set to true reaches the already-running service with start
        // id 2. After idle(5000) the scan must have stopped without posting the risk notification.
        service.onStartCommand(suicide, 0, 2);
        ModuleTestSupport.idle(5000);
        assertFalse(ShortcutScanManager.isScanning());
        assertNull(riskNotification());
    }
}
