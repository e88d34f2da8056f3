/*
 * Runs the home page's scan through the UI. Each test installs apps as needed and launches
 * SlidingMenuActivity after startApp and realTimeTicker. It clicks the scan button once it is
 * clickable, waits for the finish view, and then checks the finish page's title, risky app name,
 * vulnerability detail or list size. Installed APKs live under APP_DIR, which tearDown removes
 * file by file and then directory by directory. The ignore test also reads TrojanHomeUtil's risk
 * count and goes back to the home page.
 */
package com.baidu.dusecurity.module.trojan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.dusecurity.module.ModuleTestSupport;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.security.scanserver.ScanServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The home page's scan button: engine scan of the installed apps, then the result page (safe, or listing the risky app). */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    /** The engine counts a risk as an installed app only under /data, /mnt/asec or /vendor/operator/app (Risk). */
    private static final File APP_DIR = new File("/data/app/com.example.fakebank-1");
    private ScanServerStub server;
    private SlidingMenuActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TrojanTestSupport.startServer();
    }

    private void launch() {
        TrojanTestSupport.startApp();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SlidingMenuActivity.class);
        launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        TrojanTestSupport.realTimeTicker();
        // The activity is built last, after the app start and realTimeTicker, with the
        // MAIN/LAUNCHER intent a launcher tap would send.
        activity = Robolectric.buildActivity(SlidingMenuActivity.class, launch).setup().get();
    }

    private void scanToFinishPage() {
        final View button = activity.findViewById(R.id.innerbuttonimg);
        // The button is clicked only once it is clickable (limit 20). The finish view then gets a
        // limit of 90, because it appears only after the whole scan.
        assertTrue(TrojanTestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return button.isClickable();
            }
        }, 20));
        button.performClick();
        assertTrue(TrojanTestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                View page = activity.findViewById(R.id.finishview);
                return page != null && page.isShown();
            }
        }, 90));
    }

    @After
    public void tearDown() {
        server.stop();
        // Files are deleted first because File.delete removes a directory only when it is empty;
        // the parent deletes then remove app and data only if nothing else remains in them.
        new File(APP_DIR, "base.apk").delete();
        new File(APP_DIR, "plain.apk").delete();
        APP_DIR.delete();
        APP_DIR.getParentFile().delete();
        APP_DIR.getParentFile().getParentFile().delete();
    }

    @Test
    public void scanFromTheHomePageWithNoRiskEndsOnTheSafeResultPage() {
        launch();
        scanToFinishPage();
        TextView title = (TextView) activity.findViewById(R.id.header_view_title);
        assertEquals(activity.getString(R.string.sdcard_scan_rst_safety), String.valueOf(title.getText()));
        // With no risk, the risky-name view is absent from the hierarchy altogether.
        assertEquals(null, activity.findViewById(R.id.trojan_scan_finish_riskpkg_name));
    }

    private void installRiskyApp() throws Exception {
        // The virus file is written as APP_DIR/base.apk, inside the directory the engine counts as
        // holding an installed app.
        ModuleTestSupport.install("com.example.fakebank", "Fake Bank", TrojanTestSupport.virusFile(APP_DIR, "base.apk"));
    }

    /**
     * Waits (limit 20) until the view's visibility equals shown. A view missing from the hierarchy
     * counts as not shown, so waiting for false also succeeds once the view is removed.
     */
    private boolean waitShown(final int id, final boolean shown) {
        return TrojanTestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                View view = activity.findViewById(id);
                return (view != null && view.isShown()) == shown;
            }
        }, 20);
    }

    @Test
    public void scanFromTheHomePageWithARiskyAppListsItByNameOnTheFinishPage() throws Exception {
        installRiskyApp();
        launch();
        scanToFinishPage();
        assertTrue(waitShown(R.id.trojan_scan_finish_riskpkg_name, true));
        TextView name = (TextView) activity.findViewById(R.id.trojan_scan_finish_riskpkg_name);
        assertEquals("Fake Bank", String.valueOf(name.getText()));
    }

    /** An APK holding two entries named classes.dex, the MasterKey flaw's shape (the zip writer refuses a repeated name). */
    private static File duplicateEntryApk(File apk) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        // The second entry is written as classes.dey because the zip writer refuses a repeated
        // name; both names have the same length.
        for (String name : new String[]{"classes.dex", "classes.dey"}) {
            zos.putNextEntry(new ZipEntry(name));
            zos.write(new byte[]{'d', 'e', 'x', '\n'});
        }
        zos.close();
        APP_DIR.mkdirs();
        // ISO-8859-1 maps each byte to one char and back unchanged. The replace therefore renames
        // classes.dey in both the local header and the central directory without shifting any
        // offset, leaving two classes.dex entries.
        Files.write(apk.toPath(), new String(bytes.toByteArray(), "ISO-8859-1").replace("classes.dey", "classes.dex").getBytes("ISO-8859-1"));
        return apk;
    }

    @Test
    public void anAppWithTwoEntriesOfOneNameIsListedWithItsVulnerabilityAndAPlainAppIsNot() throws Exception {
        // Both apps are installed under APP_DIR; only the duplicate-entry one may be flagged.
        ModuleTestSupport.install("com.example.masterkey", "Master Key", duplicateEntryApk(new File(APP_DIR, "base.apk")));
        ModuleTestSupport.install("com.example.plain", "Plain", ModuleTestSupport.apk(APP_DIR, "plain.apk", "plain"));
        launch();
        scanToFinishPage();
        assertTrue(waitShown(R.id.trojan_scan_finish_riskpkg_name, true));
        assertEquals("Master Key", String.valueOf(((TextView) activity.findViewById(R.id.trojan_scan_finish_riskpkg_name)).getText()));
        // The detail line is the vulnerability type and the master-key detail string joined with
        // ": ".
        assertEquals(activity.getString(R.string.result_card_type_vuln) + ": " + activity.getString(R.string.result_card_detail_type_vuln_masterkey),
                String.valueOf(((TextView) activity.findViewById(R.id.detail_view)).getText()));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.trojan_scan_finish_recyclerView);
        // Exactly one row, so the plain app is not listed.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void ignoringTheRiskEmptiesTheListUndoBringsItBackAndTheHomePageEndsSafe() throws Exception {
        installRiskyApp();
        launch();
        scanToFinishPage();
        assertTrue(waitShown(R.id.trojan_scan_finish_riskpkg_name, true));

        // Ignoring hides the row, shows the undo action and drops the risk count to 0; undo
        // restores both the row and a count of 1.
        activity.findViewById(R.id.trojan_btnScanFinishIgnore).performClick();
        assertTrue(waitShown(R.id.trojan_scan_finish_riskpkg_name, false));
        assertTrue(waitShown(R.id.snackbar_action, true));
        assertEquals(0, TrojanHomeUtil.getRiskCount());
        activity.findViewById(R.id.snackbar_action).performClick();
        assertTrue(waitShown(R.id.trojan_scan_finish_riskpkg_name, true));
        assertEquals(1, TrojanHomeUtil.getRiskCount());

        // This second ignore is kept, and going back must leave the home page showing the safety
        // text (limit 30).
        activity.findViewById(R.id.trojan_btnScanFinishIgnore).performClick();
        assertTrue(waitShown(R.id.trojan_scan_finish_riskpkg_name, false));
        activity.findViewById(R.id.trojascan_finish_back).performClick();
        assertTrue(TrojanTestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                TextView type = (TextView) activity.findViewById(R.id.view_scanapp_type);
                return type != null && type.isShown()
                        && activity.getString(R.string.homepage_safety_btn).equals(String.valueOf(type.getText()));
            }
        }, 30));
    }
}
