/*
 * Builds and updates the one-key scan notifications. Every kind uses id 268435457, the same id
 * OneKeyScanService passes to startForeground. So a progress, result or risk notification replaces
 * the previous one, and cancelling that id clears whichever is showing. showNotification stores
 * the built helper in progressNotifier or resultNotifier by type. updateProgress then refreshes
 * and shows the progress helper, and only logs an error if none has been built yet. The instance
 * is a lazily created singleton holding the application context.
 */
package com.baidu.dusecurity.module.scanbyshortcut;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.baidu.dusecurity.commonui.NotificationHelper;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.scanbyshortcut.finishpage.OneKeyScanFinishActivity;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.Locale;

public class ScanNotificationManager {

    private static ScanNotificationManager instance;

    /**
     * Application context from the first getInstance call; later contexts are ignored.
     */
    Context context;

    // 进度Notification
    NotificationHelper progressNotifier;

    // 结果Notification
    NotificationHelper resultNotifier;

    public static ScanNotificationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScanNotificationManager.class) {
                if (instance == null) {
                    instance = new ScanNotificationManager(context);
                }
            }
        }
        return instance;
    }

    private ScanNotificationManager() {
    }

    private ScanNotificationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    final static int NOTIFICATION_TYPE_PROGRESS = 1;
    final static int NOTIFICATION_TYPE_RESULT = 2;
    final static int NOTIFICATION_TYPE_RISK = 3;

    /**
     * Only types 1 to 3 build anything; any other type leaves both helpers unchanged. Result and
     * risk types share resultNotifier, so building one replaces the other.
     */
    final void showNotification(int type, String notiTitle, String content, String statusBarTips) {
        DebugLog.info();
        if (type == NOTIFICATION_TYPE_PROGRESS) {
            NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(context);
            builder.notificationId = 268435457;
            builder.ellipsizeTitle = false;
            builder.ellipsizeText = false;
            builder.buttonText = null;
            builder.icon = null;
            builder.notificationTitle = statusBarTips;
            builder.titleText = notiTitle;
            builder.contentText = null;
            builder.contentIntent = null;
            builder.deleteIntent = null;
            builder.buttonIntent = null;
            // Progress mode with no content text; updateProgress fills in the bar and the percent.
            builder.progressMode = true;
            builder.autoCancel = true;

            progressNotifier = builder.build();
        } else if (type == NOTIFICATION_TYPE_RESULT) {
            NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(context);
            builder.notificationId = 268435457;
            builder.ellipsizeTitle = false;
            builder.ellipsizeText = false;
            builder.buttonText = null;
            builder.icon = null;
            builder.notificationTitle = statusBarTips;
            builder.titleText = notiTitle;
            builder.contentText = content;
            builder.contentIntent = null;
            builder.deleteIntent = null;
            builder.buttonIntent = null;
            builder.progressMode = false;
            builder.autoCancel = true;
            // Only the result type sets a cancel delay, here 3000.
            builder.cancelDelay = 3000;

            resultNotifier = builder.build();
        } else if (type == NOTIFICATION_TYPE_RISK) {
            // Risk notifications open OneKeyScanFinishActivity with the same extra the dialog
            // uses. NEW_TASK is needed because the context is not an Activity.
            Intent intent = new Intent(context, OneKeyScanFinishActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("oneKeyScanResult", 1);

            // FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent and refreshes
            // its extras; it serves both the body tap and the button.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 268435457, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(context);
            builder.notificationId = 268435457;
            builder.ellipsizeTitle = false;
            builder.ellipsizeText = false;
            builder.buttonText = context.getString(R.string.oks_notification_risk_btn);
            builder.icon = null;
            builder.notificationTitle = statusBarTips;
            builder.titleText = notiTitle;
            builder.contentText = content;
            builder.contentIntent = pendingIntent;
            builder.deleteIntent = null;
            builder.buttonIntent = pendingIntent;
            builder.progressMode = false;
            // Unlike the other two types, autoCancel is off here.
            builder.autoCancel = false;

            resultNotifier = builder.build();
        }
    }

    /**
     * Sets the bar to progress out of totalApkNum and shows a whole-number percentage. For 37 of
     * 150, the integer division 3700 / 150 gives " 24%". totalApkNum must be nonzero: zero throws
     * ArithmeticException, which the NullPointerException handler does not catch.
     */
    public final void updateProgress(int progress, final int totalApkNum) {
        if (progressNotifier != null) {
            NotificationHelper notifier = progressNotifier;
            try {
                notifier.notification.contentView.setProgressBar(R.id.scan_task_progress, totalApkNum, progress, false);
                // The title resource is used with its %s placeholder removed, because the percent
                // goes into its own text view.
                String title = notifier.context.getResources().getString(R.string.oks_notification_progress_title).replace("%s", "");
                notifier.notification.contentView.setTextViewText(R.id.notification_progress_title, title);
                String percent = String.format(Locale.getDefault(), " %d%%", Integer.valueOf(progress * 100 / totalApkNum));
                notifier.notification.contentView.setTextViewText(R.id.notification_progress_percent, percent);
                notifier.show();
            } catch (NullPointerException e) {
                e.toString();
                DebugLog.error();
                new StringBuilder("progress: ").append(progress).append("; total: ").append(totalApkNum);
                DebugLog.info();
                e.printStackTrace();
            }
        } else {
            new StringBuilder("error, can not find mProgress, progress: ").append(progress).append("; total: ").append(totalApkNum);
            DebugLog.error();
        }
    }

    public final void cancelNotification() {
        // Removes whichever scan notification is posted, but leaves the service in the foreground.
        NotificationManagerCompat.from(context).cancel(268435457);
    }

    public final void stopAndCancel() {
        // The service must have been created first, because stopForegroundNotification uses its
        // stored instance.
        OneKeyScanService.stopForegroundNotification();
        NotificationManagerCompat.from(context).cancel(268435457);
    }
}
