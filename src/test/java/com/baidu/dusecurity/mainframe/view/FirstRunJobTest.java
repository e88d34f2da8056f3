/*
 * Follows a first launch. The launcher intent opens FirstGuideActivity, and its continue button
 * stores the agreement and, after a delay, starts SlidingMenuActivity with launch type 64. From
 * that screen the drawer's settings item opens SettingActivity. A second launch in the same test
 * reads the stored agreement, hides the button and goes on by itself. The order matters, because
 * the agreement stored early on decides what the later launch shows.
 */
package com.baidu.dusecurity.mainframe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FirstRunJobTest {

    @Test
    public void launcherOpensTheGuideAndContinueOpensTheMainScreen() throws Exception {
        Application app = AppStart.start();
        // The launcher intent is resolved from the manifest, so this checks the declared entry
        // activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FirstGuideActivity.class.getName(), launcher.getComponent().getClassName());

        // setup() runs create, start and resume, so the continue button is laid out and shown.
        FirstGuideActivity guide = Robolectric.buildActivity(FirstGuideActivity.class, launcher).setup().get();
        View next = guide.findViewById(R.id.continue_btn);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // The agreement goes to preferences file "firstAgree", key "agree", and the default false
        // makes a missing write fail the assertion.
        assertTrue(PrefsManager.getInstance().getBoolean(app, "firstAgree", "agree", false));

        // Moves the looper clock 3 s ahead so the delayed start of the main screen runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(SlidingMenuActivity.class.getName(), main.getComponent().getClassName());
        // The launch-type extra from the guide must be exactly 64. Its default of 0 would fail if
        // the extra were missing.
        assertEquals(64, main.getIntExtra("main_launch_type", 0));
        SlidingMenuActivity sliding = Robolectric.buildActivity(SlidingMenuActivity.class, main).setup().get();
        assertNotNull(sliding.getScreen());
        // the drawer's settings item opens its screen through its tag
        MenuItemHelper.startTaggedActivity(sliding, sliding.findViewById(R.id.menu_setting));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(sliding).getNextStartedActivity().getComponent().getClassName());

        // a later launch skips the agreement and goes straight on
        FirstGuideActivity again = Robolectric.buildActivity(FirstGuideActivity.class, launcher).setup().get();
        // Preferences persist within the test, so the agreement from the first launch hides the
        // button here.
        assertEquals(View.GONE, again.findViewById(R.id.continue_btn).getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(SlidingMenuActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // the ship's message comes from a real 1.3 s Timer: handled here, not in the next test
        Thread.sleep(1500);
        // Runs the message the Timer thread has posted to the main looper by the end of the sleep.
        ShadowLooper.idleMainLooper();
    }
}
