/*
 * Follows two user paths through the notification management screens. The first path gives the
 * listener settings action an activity to resolve to, opens the drawer with simulated frames and
 * clicks the menu item. In the intro, "open now" stores the inner-access switch and opens listener
 * settings; once the service is listed as an enabled listener, a fresh intro forwards to the
 * management screen. The second path blocks Chat on the manage tab and reads the type back through
 * AppInfoDao. It then records a Mail notification, swipes it away, records it again, clears all,
 * and checks the popup's background change. setUp resets the shared record and installs Chat
 * before each test.
 */
package com.baidu.dusecurity.module.notificationmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.dusecurity.module.notificationmanagement.center.NotificationCenter;
import com.baidu.dusecurity.module.notificationmanagement.db.AppInfoDao;
import com.baidu.dusecurity.module.notificationmanagement.mainframe.NotificationMonitorService;
import com.baidu.dusecurity.module.notificationmanagement.model.AppInfo2;
import com.baidu.dusecurity.module.notificationmanagement.prefs.PreferenceUtils;
import com.baidu.dusecurity.module.notificationmanagement.view.NotificationIntroduceActivity;
import com.baidu.dusecurity.module.notificationmanagement.view.NotificationManagementActivity;
import com.baidu.xsecurity.common.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Intro, manage tab and record tab as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        app.getSharedPreferences("Settings", 0).edit().putInt("language", 0).commit(); // language chosen on an earlier run
        NotificationTestSupport.resetRecord();
        NotificationTestSupport.installLaunchable(app, "com.example.chat", "Chat");
    }

    @Test
    public void theDrawerItemOpensTheIntroWhoseOpenNowAsksForListenerAccessThenOpensTheManager() throws Exception {
        // Registers an activity for ACTION_NOTIFICATION_LISTENER_SETTINGS so that the intent the
        // intro starts has a target to resolve to.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Listeners";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), settings);
        AppStart.start();
        SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        // the drawer slides in (a swipe from the edge)
        ((DrawerLayout) main.findViewById(R.id.main_drawer_layout)).openDrawer(main.findViewById(R.id.navigation_view));
        // Lets the drawer finish sliding before its menu item is clicked.
        frames(main);
        main.findViewById(R.id.menu_notification_management).performClick();
        frames(main);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationIntroduceActivity.class.getName(), opened.getComponent().getClassName());
        // The intro is built from the captured intent, just as the click launched it.
        NotificationIntroduceActivity intro = Robolectric.buildActivity(NotificationIntroduceActivity.class, opened).setup().get();
        intro.findViewById(R.id.notification_button_open_now).performClick();
        assertTrue(PreferenceUtils.getBoolean(app, "is_notification_inner_access_open"));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());

        // The value takes the "package/class" form that Android uses for enabled listener
        // components.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitorService.class.getName());
        // This intro is not kept, so the activity it starts is read from the application's shadow.
        Robolectric.buildActivity(NotificationIntroduceActivity.class).setup();
        assertEquals(NotificationManagementActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manageTabChangesTheTypeAndRecordTabClears() {
        // As in the listener test, creating the service first seeds the app table that the manage
        // list shows.
        Robolectric.buildService(NotificationMonitorService.class).create();
        ActivityController<NotificationManagementActivity> controller = Robolectric.buildActivity(NotificationManagementActivity.class).setup();
        NotificationManagementActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notification_recyclerView_management);
        View row = null;
        // Scans only the rows that are currently laid out. If no row shows Chat, row stays null
        // and the click below throws NullPointerException.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if ("Chat".contentEquals(((TextView) child.findViewById(R.id.notification_app_name)).getText())) {
                row = child;
            }
        }
        row.performClick();
        // The row is clicked first and then its banning control, in the order a user would tap
        // them.
        row.findViewById(R.id.notifition_edit_banning).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String stored = null;
        // queryAll returns untyped objects, so each one is cast to AppInfo2. The last matching
        // package wins.
        for (Object o : new AppInfoDao(app).queryAll()) {
            if (((AppInfo2) o).packageName.equals("com.example.chat")) {
                stored = ((AppInfo2) o).type;
            }
        }
        // This is the same blocking type string that the listener test sends as newType.
        assertEquals("屏蔽", stored);

        // a recorded notification shows on the record tab until "clear all"
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        PreferenceUtils.saveBoolean(app, "is_notification_inner_access_open", true);
        NotificationTestSupport.installLaunchable(app, "com.example.mail", "Mail");
        // The Mail row is written straight to the DAO with the do-not-disturb type, and the
        // broadcast then tells the service. No oldType is sent this time.
        new AppInfoDao(app).add(mail());
        Intent change = new Intent("action_update_InterceptedList_MT2NM").putExtra("packageName", "com.example.mail").putExtra("newType", "免打扰");
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        android.service.notification.StatusBarNotification sbn = NotificationTestSupport.post(app, "com.example.mail", 5, "Bill", "Due today");
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.notification_tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView record = (RecyclerView) activity.findViewById(R.id.notification_recyclerView_record);
        // Two items: the recorded notification and its day header.
        assertEquals(2, record.getAdapter().getItemCount());
        // swiping the row past its delete view removes it and its day header
        View recorded = record.getChildAt(1);
        swipeLeft(recorded);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, NotificationCenter.getInstance().notifications.size());
        assertEquals(0, record.getAdapter().getItemCount());

        // Posting the same notification again records it again, which brings the day header back,
        // so the count returns to 2.
        service.onNotificationPosted(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, record.getAdapter().getItemCount());
        // Clear all has to empty both NotificationCenter and the adapter.
        activity.findViewById(R.id.notification_record_clear_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, NotificationCenter.getInstance().notifications.size());
        assertEquals(0, record.getAdapter().getItemCount());

        // the info popup's "change background"
        activity.findViewById(R.id.notification_info_icon).performClick();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.notification_change_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The background is read from the record list's parent. Context.getColor(int) requires API
        // 23 or later.
        assertEquals(app.getColor(R.color.modsB_text),
                ((android.graphics.drawable.ColorDrawable) ((View) record.getParent()).getBackground()).getColor());
    }

    /** A second of frames: the drawer moves on each frame's scroll step. */
    private static void frames(android.app.Activity activity) {
        // Each 16 ms looper tick is followed by one computeScroll call, and that call is what
        // advances the drawer; 60 ticks make 960 ms.
        View drawer = activity.findViewById(R.id.main_drawer_layout);
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private static void swipeLeft(View row) {
        // Every event shares the down time t, and the event times rise from t.
        long t = android.os.SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // The swipe starts 10 px inside the right edge, halfway down the row.
        float x = row.getWidth() - 10;
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each of the 10 moves goes one tenth of the width further left, 10 ms apart. With a
            // width of 1000, x runs 890, 790, … down to -10.
            row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        // The release comes at t+120 at x minus the full width, the same point as the last move,
        // so the row ends dragged its whole width to the left.
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
    }

    private static AppInfo2 mail() {
        AppInfo2 info = new AppInfo2();
        info.appName = "Mail";
        info.packageName = "com.example.mail";
        // The do-not-disturb type string, so the Mail row starts out in that state.
        info.type = "免打扰";
        return info;
    }
}
