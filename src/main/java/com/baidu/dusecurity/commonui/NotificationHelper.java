/*
 * Builds a status-bar notification with a custom layout and posts it. NotificationBuilder holds
 * public settings (texts, icon, color, intents, flags, cancel delay). build() turns them into a
 * RemoteViews layout inside a NotificationCompat notification and wraps it, with its id, in a
 * NotificationHelper. show() posts that notification under the id through
 * NotificationManagerCompat, and posting again with the same id replaces the earlier one. When
 * cancelDelay is set, build() also schedules a main-thread message that cancels the id after that
 * many milliseconds, whether or not show() has been called.
 */
package com.baidu.dusecurity.commonui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * 描述系统的通知助手 包含show方法以显示通知
 */
public final class NotificationHelper {

    public Context context;
    private int id;
    /**
     * 消息通知
     */
    public Notification notification;

    /**
     * 通过NotificationHelper来生成和管理Notification
     *
     * @param context    上下文
     * @param id         通知id
     * @param notication 要显示的通知
     */
    public NotificationHelper(final Context context, final int id, Notification notication) {
        this.context = context;
        this.id = id;
        this.notification = notication;
    }

    /**
     * 描述显示一个通知
     */
    public final void show() {
        // The id is the key for replacing or cancelling this notification, including the delayed
        // cancel that NotificationBuilder.build() may schedule.
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        final int tag = this.id;
        final Notification notification = this.notification;
        // Side-channel notifications are enqueued as a task and then cancelled from the direct
        // manager; all others are posted directly under this id (notify does both).
        notificationManager.notify(tag, notification);
    }

    /**
     * 创建一个NotificationBuilder - 默认autoCancel是true - 默认titleText和contentText是 ""
     */
    public final static class NotificationBuilder {

        Context context;
        /**
         * Given to the helper by build(), and read again when the delayed cancel message is
         * handled.
         */
        public int notificationId;
        /**
         * Both texts default to empty strings, so unset text shows blank rather than passing null
         * to the views.
         */
        public String titleText = "";
        public String contentText = "";
        /**
         * Used only as the ticker text; it is separate from titleText, which is shown in the
         * layout.
         */
        public String notificationTitle;
        public Bitmap icon;
        public String buttonText;
        /**
         * A color resource id resolved with ContextCompat.getColor; 0 keeps the layout's own title
         * color.
         */
        public int titleColor = 0;

        /**
         * 默认是true（点击通知之后，通知自动消失）
         * */
        public boolean autoCancel = true;

        /**
         * 是否为进度通知
         */
        public boolean progressMode = false;

        /**
         * the contentIntent
         */
        public PendingIntent contentIntent = null;

        /**
         * the delete intent
         */
        public PendingIntent deleteIntent = null;

        /**
         * the button intent
         */
        public PendingIntent buttonIntent = null;

        /**
         * default -1: never cancelled automatically; otherwise the delay in milliseconds before cancelling
         */
        public int cancelDelay = -1;

        /**
         * Each flag chooses between the normal and the middle-ellipsized text view, for the title
         * and the body respectively; the body text is not used at all in progress mode.
         */
        public boolean ellipsizeTitle;
        public boolean ellipsizeText;

        /**
         * the context
         *
         * @param context 上下文
         */
        public NotificationBuilder(Context context) {
            this.context = context;
        }

        /**
         * Bound to the main looper, so the delayed cancel runs there whichever thread calls
         * build(). It reads notificationId when the message arrives, so changing the field after
         * build() changes which id is cancelled.
         */
        private Handler cancelHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    // cancel the notification
                    case 1000001:
                        NotificationManagerCompat.from(context).cancel(notificationId);
                        DebugLog.trace();
                        break;

                    default:
                        break;
                }

            }
        };

        /**
         * 构建通知
         *
         * @return 包装了通知的NotificationHelper
         */
        public NotificationHelper build() {
            // Each build() creates a new RemoteViews from the notification layout.
            final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);

            // When an icon is present, the corner view notification_icon_connor is also made
            // visible; otherwise both keep the layout defaults.
            if (null != icon) {
                contentView.setImageViewBitmap(R.id.notification_icon, icon);
                contentView.setViewVisibility(R.id.notification_icon_connor, View.VISIBLE);
            }

            if (ellipsizeTitle) {
                contentView.setTextViewText(R.id.notification_title_ellipsize_middle, titleText);
                contentView.setViewVisibility(R.id.notification_title, View.GONE);
                contentView.setViewVisibility(R.id.notification_title_ellipsize_middle, View.VISIBLE);
                if (titleColor != 0) {
                    contentView.setTextColor(R.id.notification_title_ellipsize_middle,
                            ContextCompat.getColor(context, titleColor));
                }
            } else {
                contentView.setTextViewText(R.id.notification_title, titleText);
                contentView.setViewVisibility(R.id.notification_title, View.VISIBLE);
                contentView.setViewVisibility(R.id.notification_title_ellipsize_middle, View.GONE);
                if (titleColor != 0) {
                    contentView.setTextColor(R.id.notification_title, ContextCompat.getColor(context, titleColor));
                }

            }

            // The button appears only when both its intent and its text are set; otherwise its
            // visibility is left as the layout defines it.
            if (buttonIntent != null && buttonText != null) {
                contentView.setTextViewText(R.id.notification_btn, buttonText);
                contentView.setViewVisibility(R.id.notification_btn, View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.notification_btn, buttonIntent);
            }

            // The small icon is fixed, and notificationTitle becomes only the ticker text.
            final NotificationCompat.Builder notifition = new NotificationCompat.Builder(context).
                    setSmallIcon(R.drawable.ic_dusecurity_logo_white).
                    setTicker(notificationTitle).
                    setContent(contentView);

            notifition.setAutoCancel(autoCancel);

            if (contentIntent != null) {
                notifition.setContentIntent(contentIntent);
            }

            if (deleteIntent != null) {
                notifition.setDeleteIntent(deleteIntent);
            }

            final Notification notification = notifition.build();

            // Progress mode hides the title and both body text views, shows the progress title
            // layout and scan_task_progress, and sets FLAG_ONGOING_EVENT on the notification's
            // flags.
            if (progressMode) {
                contentView.setViewVisibility(R.id.notification_title, View.GONE);
                contentView.setViewVisibility(R.id.notification_progress_title_layout, View.VISIBLE);
                contentView.setViewVisibility(R.id.notification_text, View.GONE);
                contentView.setViewVisibility(R.id.notification_text_ellipsize_middle, View.GONE);

                contentView.setViewVisibility(R.id.scan_task_progress, View.VISIBLE);
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
            } else {
                if (ellipsizeText) {
                    contentView.setTextViewText(R.id.notification_text_ellipsize_middle, contentText);
                    contentView.setViewVisibility(R.id.notification_text_ellipsize_middle, View.VISIBLE);
                    contentView.setViewVisibility(R.id.notification_text, View.GONE);
                } else {
                    contentView.setTextViewText(R.id.notification_text, contentText);
                    contentView.setViewVisibility(R.id.notification_text_ellipsize_middle, View.GONE);
                    contentView.setViewVisibility(R.id.notification_text, View.VISIBLE);
                }
                contentView.setViewVisibility(R.id.scan_task_progress, View.GONE);
            }

            // Each build() with a cancelDelay other than -1 queues its own cancel message; e.g.
            // cancelDelay 5000 cancels notificationId about five seconds later. A later build()
            // does not remove earlier queued messages.
            if (cancelDelay != -1) {
                final Message cancelMsg = Message.obtain();
                cancelMsg.what = 1000001;
                cancelHandler.sendMessageDelayed(cancelMsg, cancelDelay);
                new StringBuilder("MSG_CANCEL_NOTIFICATION: ").append(cancelDelay);
                DebugLog.trace();
            }

            return new NotificationHelper(context, notificationId, notification);
        }
    }
}
