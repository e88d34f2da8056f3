/*
 * Checks how SlidingMenuActivity reacts to the bits in its "main_launch_type" extra and what
 * SettingActivity sends back. With the settings bit set, SettingActivity is started with type 128
 * and the home screen stays put, even when the SD-card bit is also set. The SD-card bit alone
 * shows the SD-card scan page. Pressing back in settings returns to the main screen with type 6.
 */
package com.baidu.dusecurity.mainframe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.module.trojan.view.homepage.HomepageController;
import com.baidu.dusecurity.module.trojan.view.scansdpage.ScanSdPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTypeTest {

    private static Intent main(Application app, int launchType) {
        // Builds the explicit intent each test starts the main screen with, carrying the launch
        // type as an int extra.
        return new Intent(app, SlidingMenuActivity.class).putExtra("main_launch_type", launchType);
    }

    @Test
    public void settingsBitOpensSettingsThatCloseThemselvesAndWinsOverTheSdCardBit() throws Exception {
        Application app = AppStart.start();
        // 4 | 1024 is 1028, so both bits are set at once.
        SlidingMenuActivity sliding = Robolectric.buildActivity(SlidingMenuActivity.class, main(app, 4 | 1024)).setup().get();
        Intent settings = shadowOf(sliding).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(128, settings.getIntExtra("main_launch_type", 0));
        // The screen stays the home page, which shows that the SD-card bit was not acted on
        // alongside settings.
        assertTrue(sliding.getScreen() instanceof HomepageController);
    }

    @Test
    public void sdCardBitOpensTheSdCardScanPage() throws Exception {
        Application app = AppStart.start();
        SlidingMenuActivity sliding = Robolectric.buildActivity(SlidingMenuActivity.class, main(app, 1024)).setup().get();
        // With 1024 alone, the screen shown is the SD-card scan page.
        assertTrue(sliding.getScreen() instanceof ScanSdPageFragment);
    }

    @Test
    public void settingsBackReturnsToTheMainScreenWithLaunchTypeSix() throws Exception {
        AppStart.start();
        // Built with no intent, so it has no launch type of its own.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.onBackPressed();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(SlidingMenuActivity.class.getName(), back.getComponent().getClassName());
        // The default of 0 makes a missing extra fail against the expected 6.
        assertEquals(6, back.getIntExtra("main_launch_type", 0));
    }
}
