/*
 * Checks that the alarm scheduled at app start goes to CommonAlarmService, and that the service
 * posts the scheduled-scan notice once the first start is more than a week old. A second run in
 * the same week must post nothing. The test takes the alarm's saved intent and hands it to the
 * service itself, then drains the main looper after each run so that work posted there finishes
 * before the notification manager is read.
 */
package com.baidu.dusecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeeklyReminderJobTest {

    @Test
    public void alarmPostsTheScanReminderOnceAWeekHasPassed() throws Exception {
        Application app = AppStart.start();
        // Eight days back is more than a full week, so the first run meets the reminder's
        // condition.
        AppSettings.setFirstStartTime(app, System.currentTimeMillis() - 8 * AlarmManager.INTERVAL_DAY);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Reads the PendingIntent of the next scheduled alarm, so AppStart.start must already have
        // set it; with no alarm scheduled this line throws.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(CommonAlarmService.class.getName(), alarm.getComponent().getClassName());
        // The service is created with the alarm intent, and onHandleIntent is then called on the
        // test thread so that the work finishes before the assertions.
        CommonAlarmService service = Robolectric.buildService(CommonAlarmService.class, alarm).create().get();
        service.onHandleIntent(alarm);
        ShadowLooper.idleMainLooper();

        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notices).getNotification(268435457);
        assertNotNull(reminder);
        assertEquals(app.getString(R.string.scheduled_scan_notification_title), reminder.tickerText.toString());

        // within the same week the alarm posts nothing more
        notices.cancel(268435457);
        service.onHandleIntent(alarm);
        ShadowLooper.idleMainLooper();
        // The first notice was cancelled above, so a non-null value here could only come from a
        // second post.
        assertNull(shadowOf(notices).getNotification(268435457));
    }
}
