/*
 * Launches SlidingMenuActivity as a launcher tap would, after TrojanTestSupport.startApp. It
 * checks that the home page is present and that the scan-type text, once filled in, reads the
 * not-scanned status.
 */
package com.baidu.dusecurity.module.trojan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomepageJobTest {

    @Test
    public void mainScreenShowsTheHomePageWithItsLastScanState() {
        TrojanTestSupport.startApp();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SlidingMenuActivity.class);
        launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SlidingMenuActivity> controller = Robolectric.buildActivity(SlidingMenuActivity.class, launch).setup();
        final SlidingMenuActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.homepageview));
        final TextView type = (TextView) activity.findViewById(R.id.view_scanapp_type);
        // Waits, with a limit of 10 passed to until, for the text to become non-empty, since it
        // may be filled in only after setup; a null view keeps the wait going until the limit.
        TrojanTestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return type != null && type.getText().length() > 0;
            }
        }, 10);
        assertEquals(activity.getString(R.string.homepage_scan_status_not_scanned), String.valueOf(type.getText()));
    }
}
