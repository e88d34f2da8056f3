/*
 * Builds and posts the ongoing status-bar notification that summarises NotificationCenter: a title
 * with the notification count and eight icon slots for the distinct packages. showNotification
 * reads the center's singleton, fills the slots through fillImageViews, and makes a tap open
 * NotificationManagementActivity. Every call posts under the same notification id, so it replaces
 * the previous notification instead of adding one. NotificationCenter calls it after removals that
 * leave entries behind.
 */
package com.baidu.dusecurity.module.notificationmanagement.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.notificationmanagement.center.NotificationCenter;
import com.baidu.dusecurity.module.notificationmanagement.prefs.AppPackageUtils;
import com.baidu.dusecurity.module.notificationmanagement.view.NotificationManagementActivity;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.ArrayList;

public final class NotificationBarNotifier {
    public static void showNotification(Context paramContext) {
        DebugLog.logDebug();

        // The layout supplies the title view and the eight image views filled below.
        RemoteViews remoteViews = new RemoteViews(paramContext.getPackageName(),
            R.layout.notification_view);

        // The count covers all notifications, not packages; 12 entries insert "12" into the format
        // string.
        if (!NotificationCenter.getInstance().isNotificationListNull()) {
            remoteViews.setTextViewText(R.id.notification_textView_title, String.format(
                paramContext.getString(R.string.notification_number_intercepted_now), ""
                    + NotificationCenter.getInstance().notifications.size()));
        }
        fillImageViews(paramContext, remoteViews);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(paramContext).setContent(remoteViews);

        Intent intent = new Intent(paramContext, NotificationManagementActivity.class);
        intent.putExtra("Source Of Intent", "NotificationBar");
        // CLEAR_TOP reuses an activity instance already in the task by finishing those above it;
        // the extra marks the bar as the launch source.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent and issues a
        // new one, so it carries the latest extras.
        builder.setContentIntent(PendingIntent.getActivity(paramContext, 0, intent,
            PendingIntent.FLAG_CANCEL_CURRENT));

        long timeMillis = System.currentTimeMillis();
        builder.setWhen(timeMillis);

        builder.setPriority(0);
        // Ongoing keeps the user from swiping the notification away.
        builder.setOngoing(true);


        builder.setSmallIcon(R.drawable.ic_dusecurity_logo_white);

        Notification notification = builder.build();
        notification.contentView = remoteViews;
        // This assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        NotificationManager notifyManager = (NotificationManager) paramContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The resource id R.string.app_name serves as the notification id, so repeated calls
        // update one notification.
        notifyManager.notify(R.string.app_name, notification);
    }

    /**
     * Slots 0 to 6 show the first seven distinct packages' icons, and slot 7 only turns visible,
     * keeping its layout image, once there are eight or more. Three packages fill slots 0 to 2 and
     * hide 3 to 7; ten packages fill 0 to 6 and show 7.
     */
    private static void fillImageViews(Context context, RemoteViews remoteViews) {

        ArrayList packageNames = new ArrayList();
        // With a null list, packageNames stays empty and every slot is hidden.
        if (!NotificationCenter.getInstance().isNotificationListNull()) {
            // 取得通知所关联的去重包名
            packageNames = NotificationCenter.getInstance().getPackageNames();
        }
        int iconsNumber;
        iconsNumber = packageNames.size();

        // 根据实际包名数量逐个设置8个图标位置的可见性
        for (int i = 0; i < 8; i++) {
            // 如果需要显示
            if (i <= iconsNumber - 1) {
                // 第8个图标位置只设为可见，不设置应用图标
                if (i == 7) {
                    // 第i+1个图标设为可见
                    remoteViews.setViewVisibility(getImageViewId(i), View.VISIBLE);
                } else {
                    //显示第i+1个图标
                    Drawable appIcon = AppPackageUtils.getAppIcon(context,
                            (String) packageNames.get(i));
                    int imageViewId = getImageViewId(i);
                    // 第i+1个图标设为可见
                    remoteViews.setViewVisibility(imageViewId, View.VISIBLE);
                    Bitmap iconBitMap;
                    // A missing icon clears the slot's image but leaves the slot visible.
                    if (appIcon == null) {
                        iconBitMap = null;
                    } else {
                        // 将图标绘制到位图中
                        int width = appIcon.getIntrinsicWidth();
                        int height = appIcon.getIntrinsicHeight();
                        // ARGB_8888 keeps transparency for non-opaque icons, while opaque ones use
                        // RGB_565 at half the bytes per pixel.
                        iconBitMap = Bitmap.createBitmap(width, height,
                                appIcon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(iconBitMap);
                        appIcon.setBounds(0, 0, width, height);
                        appIcon.draw(canvas);
                    }
                    remoteViews.setImageViewBitmap(imageViewId, iconBitMap);
                }
                // 不需要显示
            } else {
                // 若第i+1图标需要显示为空，那么设置为不可见
                // 注意此时需要用INVISIBLE，而非GONE。如果使用GONE，那么位于第i+1个位置图标右侧的图标会向左移动，导致出现顺序错乱的问题。
                remoteViews.setViewVisibility(getImageViewId(i), View.INVISIBLE);
            }
        }
    }

    /**
     * Maps a slot to its image view id: 0 to 7 give the eight views, 8 or more throws
     * AssertionError, and a negative slot returns 0.
     */
    private static int getImageViewId(int paramInt) {
        int id = 0;
        switch (paramInt) {
            case 0:
                id = R.id.notification_imageView0;
                break;
            case 1:
                id = R.id.notification_imageView1;
                break;
            case 2:
                id = R.id.notification_imageView2;
                break;
            case 3:
                id = R.id.notification_imageView3;
                break;
            case 4:
                id = R.id.notification_imageView4;
                break;
            case 5:
                id = R.id.notification_imageView5;
                break;
            case 6:
                id = R.id.notification_imageView6;
                break;
            case 7:
                id = R.id.notification_imageView7;
                break;
            default:
                if (paramInt >= 8) throw new AssertionError();
        }

        return id;
    }
}
