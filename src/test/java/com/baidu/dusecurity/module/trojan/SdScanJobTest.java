/*
 * Starts the server and writes a virus file as Download/fakebank.apk in external storage. It then
 * launches SlidingMenuActivity with main_launch_type 1024 and waits (limit 60) for the finish page
 * to show the risky item's name. The check relies on the deep scan reaching the storage file
 * without any click.
 */
package com.baidu.dusecurity.module.trojan;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.security.scanserver.ScanServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** Deep scan opened by launch flag 1024: storage scan (engine mode 2), then the result page listing the risky file. */
@RunWith(RobolectricTestRunner.class)
public class SdScanJobTest {
    private ScanServerStub server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deepScanFromLaunchFlagEndsOnTheResultListingTheRiskyApk() throws Exception {
        server = TrojanTestSupport.startServer();
        TrojanTestSupport.virusFile(new File(Environment.getExternalStorageDirectory(), "Download"), "fakebank.apk");
        TrojanTestSupport.startApp();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SlidingMenuActivity.class);
        // No MAIN action or launcher category is set; only this extra accompanies the launch.
        launch.putExtra("main_launch_type", 1024);
        final SlidingMenuActivity activity = Robolectric.buildActivity(SlidingMenuActivity.class, launch).setup().get();
        assertTrue(TrojanTestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                TextView name = (TextView) activity.findViewById(R.id.trojan_scan_finish_riskpkg_name);
                return name != null && name.isShown();
            }
        }, 60));
        TextView name = (TextView) activity.findViewById(R.id.trojan_scan_finish_riskpkg_name);
        // For this file risk the name view shows a path, so only its ending is checked and the
        // storage prefix is left open.
        assertTrue(String.valueOf(name.getText()).endsWith("/Download/fakebank.apk"));
        assertTrue(activity.findViewById(R.id.finishview).isShown());
    }
}
