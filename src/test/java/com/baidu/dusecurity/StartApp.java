package com.baidu.dusecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command: mvn -q -o test -Dtest=StartApp. Starts the app behind its signature check
 * (AppStart), opens the launcher activity from the launcher intent, presses "continue" and
 * brings up the main screen, printing the texts each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = AppStart.start();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity guide = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        print(guide);
        View next = guide.findViewById(R.id.continue_btn);
        if (next.isShown()) {
            System.out.println("-- pressing \"" + ((TextView) next).getText() + "\"");
            next.performClick();
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent main = shadowOf(guide).getNextStartedActivity();
        Activity sliding = Robolectric.buildActivity(
                Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        print(sliding);
        System.out.println("== its drawer menu (closed)");
        print(sliding.findViewById(R.id.navigation_view), true);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), false);
    }

    private static void print(View view, boolean hidden) {
        if (!hidden && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), hidden);
            }
        }
    }
}
