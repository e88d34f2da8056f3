/*
 * Drives the download-folder watcher. setUp creates <external storage>/Download and starts the
 * server, and startWatcher runs SdCardDetector.detect and builds the service it requested. Each
 * test writes an APK into that folder and reports its completed write to a SdCardFileObserver
 * bound to that service. Results are read as notifications matched by ticker text, plus the
 * server's request log. The off test requires both detect and the service's own event handling to
 * honour the file-protection setting.
 */
package com.baidu.dusecurity.module.sdcarddetect;

import static org.junit.Assert.assertEquals;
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
import android.os.FileObserver;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.ModuleTestSupport;
import com.baidu.security.scanserver.ScanServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The download-folder watcher as the engine process starts it (SdCardDetector.detect): an APK
 * written to <external storage>/Download is scanned and noticed; deleting it removes the notice.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardWatcherJobTest {
    private ScanServerStub server;
    private android.app.Application app;
    /**
     * The <external storage>/Download directory created in setUp; the tests place their APKs here.
     */
    private File download;

    @Before
    public void setUp() throws Exception {
        app = ModuleTestSupport.app();
        server = ModuleTestSupport.startServer();
        ModuleTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        ModuleTestSupport.connectEngine();
        download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts watching the way the engine process does, and returns the started service. */
    private SDCardFileObserverService startWatcher() {
        shadowOf(app).clearStartedServices();
        SdCardDetector.getInstance(app).detect();
        Intent started = shadowOf(app).getNextStartedService();
        // A null start means detect requested no service, which the off test expects; otherwise
        // the requested service must be SDCardFileObserverService.
        if (started == null) {
            return null;
        }
        assertEquals(SDCardFileObserverService.class.getName(), started.getComponent().getClassName());
        // Created and started with start id 1, using the intent detect sent.
        return Robolectric.buildService(SDCardFileObserverService.class, started).create().startCommand(0, 1).get();
    }

    /**
     * Robolectric's FileObserver reports only create, modify and delete; the close-after-write
     * the kernel sends when a download completes is delivered here.
     */
    private static void downloadCompleted(SDCardFileObserverService service, File dir, String name) {
        // A new observer on dir's path is created for each event, and its onEvent is called
        // directly with CLOSE_WRITE and the bare file name rather than a path.
        new SdCardFileObserver(dir.getAbsolutePath(), service).onEvent(FileObserver.CLOSE_WRITE, name);
    }

    /**
     * Polls up to 300 rounds until the notification with this ticker is present or absent, as
     * asked, and returns what was found at that point: the notification when presence is wanted,
     * null when absence is wanted. On timeout it returns whatever fails the caller's assertion:
     * null if presence was wanted, or a new empty Notification if absence was wanted.
     */
    private Notification notification(String ticker, boolean present) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 300; i++) {
            Notification found = null;
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (n.tickerText != null && ticker.equals(n.tickerText.toString())) {
                    found = n;
                }
            }
            if ((found != null) == present) {
                return found;
            }
            ModuleTestSupport.idle(50);
        }
        return present ? null : new Notification();
    }

    @Test
    public void aMaliciousApkInDownloadIsNoticedAndDeletingItRemovesTheNotice() throws Exception {
        SDCardFileObserverService service = startWatcher();
        File apk = ModuleTestSupport.apk(download, "bank.apk", "bad-download");
        // Registered after writing, because the verdict is keyed by the written file's MD5, and
        // before the event that starts the scan.
        server.addVerdict(ModuleTestSupport.md5(apk), 4, "Android.Cloud.Trojan", "Payment");
        downloadCompleted(service, download, "bank.apk");

        // The expected ticker is built by replacing the resource's %% with the downloaded file's
        // name.
        String ticker = app.getString(R.string.sdcard_download_protect_notification_file_malware).replace("%%", "bank.apk");
        assertNotNull(notification(ticker, true));
        for (int i = 0; i < 100 && ShadowDialog.getShownDialogs().isEmpty(); i++) {
            ModuleTestSupport.idle(50);
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // No delete event is injected here, so removing the notice depends on the watcher learning
        // of the deletion by itself.
        assertTrue(apk.delete());
        assertNull(notification(ticker, false));
    }

    @Test
    public void aCleanApkGetsTheInstallNotice() throws Exception {
        SDCardFileObserverService service = startWatcher();
        ModuleTestSupport.apk(download, "tool.apk", "clean-download");
        downloadCompleted(service, download, "tool.apk");
        assertNotNull(notification(app.getString(R.string.sdcard_download_protect_notification_safe), true));
    }

    @Test
    public void withFileProtectionOffNothingIsWatchedOrScanned() throws Exception {
        AppSettings.setFileProtectionCheck(app, false);
        assertNull(startWatcher());
        // Built directly, bypassing detect, to check that the service itself does not scan while
        // the setting is off.
        SDCardFileObserverService service = Robolectric.buildService(SDCardFileObserverService.class).create().get();
        ModuleTestSupport.apk(download, "other.apk", "off-download");
        downloadCompleted(service, download, "other.apk");
        ModuleTestSupport.idle(2000);
        // Zero server requests after idle(2000) show that no scan ran for the completed download.
        assertEquals(0, server.requests.size());
    }
}
