/*
 * Drives the notification listener service through one scenario. Three launchable apps are
 * installed, the inner-access switch is set, and creating the service seeds its app table. A
 * broadcast moves Game from the do-not-disturb type to the blocking type, and a replacing
 * remove-then-add of Game then checks that the type survives an update. Three notifications become
 * active, but only Chat's posted event is delivered. Afterwards only Store's notification is left,
 * Chat's is recorded in NotificationCenter, and the app shows its own notification.
 */
package com.baidu.dusecurity.module.notificationmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.notificationmanagement.center.NotificationCenter;
import com.baidu.dusecurity.module.notificationmanagement.center.NotificationContent;
import com.baidu.dusecurity.module.notificationmanagement.mainframe.NotificationMonitorService;
import com.baidu.dusecurity.module.notificationmanagement.prefs.PreferenceUtils;
import com.baidu.xsecurity.common.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** The listener records and removes do-not-disturb notifications, removes blocked ones, keeps the rest. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerJobTest {

    @Test
    public void doNotDisturbIsRecordedBlockedIsRemovedShownStays() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // NotificationCenter is reached through getInstance, so its lists persist between uses and
        // are cleared before anything is recorded.
        NotificationTestSupport.resetRecord();
        NotificationTestSupport.installLaunchable(app, "com.example.chat", "Chat");
        NotificationTestSupport.installLaunchable(app, "com.example.game", "Game");
        NotificationTestSupport.installLaunchable(app, "com.android.vending", "Store");
        // the intro's "open now" stored the inner-access switch
        PreferenceUtils.saveBoolean(app, "is_notification_inner_access_open", true);

        // first start seeds AppInfos.db: Chat and Game do not disturb, Store (cloud list) shows as usual
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        // the manage tab blocks Game
        Intent change = new Intent("action_update_InterceptedList_MT2NM");
        // newType and oldType carry the stored type strings. Here Game moves from the
        // do-not-disturb type to the blocking type.
        change.putExtra("packageName", "com.example.game").putExtra("newType", "屏蔽").putExtra("oldType", "免打扰");
        app.sendBroadcast(change);
        // Broadcasts are delivered on the main looper, so it is idled before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // an update of Game (removed, then added, both replacing) keeps it blocked
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            // EXTRA_REPLACING true marks both broadcasts as one update rather than an uninstall.
            // The later removal of Game's notification depends on it staying blocked.
            app.sendBroadcast(new Intent(action, Uri.parse("package:com.example.game"))
                    .putExtra(Intent.EXTRA_REPLACING, true));
        }
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationListenerService listener = shadowOf(service);
        StatusBarNotification chat = NotificationTestSupport.post(app, "com.example.chat", 1, "Anna", "See you at 8");
        listener.addActiveNotification(chat);
        listener.addActiveNotification(NotificationTestSupport.post(app, "com.example.game", 2, "Bonus", "Come back"));
        listener.addActiveNotification(NotificationTestSupport.post(app, "com.android.vending", 3, "Update", "2 apps"));
        // Only Chat's event is delivered. Game's notification is still gone afterwards, so
        // handling one post acts on the whole active list.
        service.onNotificationPosted(chat);
        shadowOf(Looper.getMainLooper()).idle();

        StatusBarNotification[] left = service.getActiveNotifications();
        assertEquals(1, left.length);
        assertEquals("com.android.vending", left[0].getPackageName());
        assertEquals(1, NotificationCenter.getInstance().notifications.size());
        NotificationContent record = (NotificationContent) NotificationCenter.getInstance().notifications.get(0);
        // Title and text are joined with ": " so a single assertion covers both fields.
        assertEquals("Anna: See you at 8", record.contentTitle + ": " + record.contentText);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's own notification uses the R.string.app_name resource id as its notification
        // id.
        assertNotNull(shadowOf(nm).getNotification(R.string.app_name));
    }
}
