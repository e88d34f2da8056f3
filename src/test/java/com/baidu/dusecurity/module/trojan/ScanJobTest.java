package com.baidu.dusecurity.module.trojan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.security.scanserver.ScanServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The home page's scan button: engine scan of the installed apps (only the app itself, clean), then the safe result page. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    private ScanServerStub server;
    private SlidingMenuActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TrojanTestSupport.startServer();
        TrojanTestSupport.startApp();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SlidingMenuActivity.class);
        launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        TrojanTestSupport.realTimeTicker();
        activity = Robolectric.buildActivity(SlidingMenuActivity.class, launch).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scanFromTheHomePageWithNoRiskEndsOnTheSafeResultPage() {
        final View button = activity.findViewById(R.id.innerbuttonimg);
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
        TextView title = (TextView) activity.findViewById(R.id.header_view_title);
        assertEquals(activity.getString(R.string.sdcard_scan_rst_safety), String.valueOf(title.getText()));
        assertEquals(null, activity.findViewById(R.id.trojan_scan_finish_riskpkg_name));
    }
}
