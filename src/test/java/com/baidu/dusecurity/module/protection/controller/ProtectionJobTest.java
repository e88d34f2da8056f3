/*
 * Drives install-time protection end to end under Robolectric. setUp starts the scan server, puts
 * the device on Wi-Fi, connects the engine and registers the package broadcast filter. Each test
 * then installs a generated APK and hands PACKAGE_ADDED to the protection receiver. Results are
 * read by polling the shadow NotificationManager for a notification whose ticker equals an
 * expected string resource. An app is treated as malicious only when a cloud verdict for its APK's
 * MD5 is registered on the server before the install; otherwise it is reported safe.
 */
package com.baidu.dusecurity.module.protection.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.ModuleTestSupport;
import com.baidu.dusecurity.util.BroadcastReceiverManager;
import com.baidu.security.scanserver.ScanServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Install protection as the system starts it: PACKAGE_ADDED reaches ProtectionPackageAddReceiver,
 * the app is scanned by the engine (cloud verdicts from the stand-in server) and the result is
 * shown as a notification, with the risk dialog for malware.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionJobTest {
    /**
     * Cloud-verdict server started for each test and stopped in tearDown; its request log shows
     * whether the engine queried it at all.
     */
    private ScanServerStub server;
    private android.app.Application app;

    @Before
    public void setUp() throws Exception {
        app = ModuleTestSupport.app();
        server = ModuleTestSupport.startServer();
        ModuleTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        ModuleTestSupport.connectEngine();
        // as DuSecurityApplication.onCreate registers the package broadcasts
        IntentFilter installfilter = new IntentFilter();
        installfilter.addDataScheme("package");
        installfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        installfilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // The PACKAGE_REMOVED broadcast sent later in the malware test relies on this
        // registration, since the test never calls that receiver directly.
        BroadcastReceiverManager.getInstance(app).registerFilter(installfilter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes base.apk under <external storage>/<pkg> with the given marker, for example
     * "bad-installed" or "clean-installed". When malicious is true it registers a verdict for that
     * file's MD5, then installs the package with its label and delivers PACKAGE_ADDED. The verdict
     * has to be in place before delivery, because the scan can start as soon as the receiver runs.
     */
    private void installAndAnnounce(String pkg, String label, String marker, boolean malicious) throws Exception {
        File apk = ModuleTestSupport.apk(new File(Environment.getExternalStorageDirectory(), pkg), "base.apk", marker);
        if (malicious) {
            server.addVerdict(ModuleTestSupport.md5(apk), 4, "Android.Cloud.Trojan", "Payment");
        }
        ModuleTestSupport.install(pkg, label, apk);
        // the system's PACKAGE_ADDED, to the receiver the manifest declares for it
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // Of all receivers matching the intent, only ProtectionPackageAddReceiver is invoked,
        // directly through onReceive, so no other PACKAGE_ADDED receiver runs.
        for (android.content.BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) {
            if (receiver instanceof ProtectionPackageAddReceiver) {
                receiver.onReceive(app, added);
            }
        }
    }

    /**
     * Polls for up to 300 rounds of idle(50) for a posted notification whose ticker text equals
     * ticker. It returns the notification as soon as one is found, or null after the last round so
     * that assertNotNull fails on timeout. Notifications without ticker text are skipped.
     */
    private Notification waitForNotification(String ticker) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 300; i++) {
            ModuleTestSupport.idle(50);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (n.tickerText != null && ticker.equals(n.tickerText.toString())) {
                    return n;
                }
            }
        }
        return null;
    }

    @Test
    public void installingMalwareBringsTheRiskNotificationAndDialogAndRemovingTheAppClearsThem() throws Exception {
        installAndAnnounce("com.example.badapp", "Bad App", "bad-installed", true);

        // the engine names an app whose APK lies outside /data by its file
        String ticker = app.getString(R.string.real_time_protection_notification_ticker_malware).replace("%%", "base.apk");
        // The expected ticker is built by replacing the resource's %% with base.apk, the file name
        // of the installed APK.
        assertNotNull(waitForNotification(ticker));
        // the dialog follows the notification
        for (int i = 0; i < 40 && ShadowDialog.getShownDialogs().isEmpty(); i++) {
            ModuleTestSupport.idle(50);
        }
        // The loop above waits up to 40 rounds while no dialog is shown; exactly one dialog must
        // appear for the single malicious install.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // the app is uninstalled: PACKAGE_REMOVED through the receiver onCreate registered
        shadowOf(app.getPackageManager()).removePackage("com.example.badapp");
        // The shadow package manager drops the package before the broadcast, as on a device where
        // the app is already gone when PACKAGE_REMOVED is sent.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.badapp")));
        // Waits up to 100 rounds for the malware notification to disappear, checking before each
        // idle.
        for (int i = 0; i < 100 && waitForNotificationNow(ticker) != null; i++) {
            ModuleTestSupport.idle(50);
        }
        assertNull(waitForNotificationNow(ticker));
    }

    /**
     * One pass over the current notifications with no idling; returns the one whose ticker equals
     * ticker, or null.
     */
    private Notification waitForNotificationNow(String ticker) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.tickerText != null && ticker.equals(n.tickerText.toString())) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void aCleanAppGetsTheSafeNotice() throws Exception {
        installAndAnnounce("com.example.cleanapp", "Clean App", "clean-installed", false);
        assertNotNull(waitForNotification(app.getString(R.string.real_time_protection_notification_ticker_safe)));
    }

    @Test
    public void withRealTimeProtectionOffNothingIsScanned() throws Exception {
        // Turned off before the install, so the setting is already off when PACKAGE_ADDED arrives.
        AppSettings.setRealTimeProtection(app, false);
        installAndAnnounce("com.example.offapp", "Off App", "off-installed", true);
        ModuleTestSupport.idle(3000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A malware verdict is registered, yet after idle(3000) there must be no notification of
        // any kind and no server request, which shows the app was never scanned.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(0, server.requests.size());
    }
}
