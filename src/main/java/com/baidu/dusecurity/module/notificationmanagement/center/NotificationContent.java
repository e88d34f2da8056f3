/*
 * Data holder for one intercepted notification kept in NotificationCenter's list, with a natural
 * order based on its time text.
 */
package com.baidu.dusecurity.module.notificationmanagement.center;

import android.app.PendingIntent;
import android.widget.RemoteViews;

public final class NotificationContent implements Comparable {
    public String appName; // 应用名
    public String category; // 分类
    public String contentText; // 正文
    public RemoteViews contentView; // 正文View
    public String contentTitle; // 标题
    public int id;
    /**
     * indexOfNotification compares packageName, contentTitle and contentText with equals, and
     * removeNotificationsByPackage calls equals on packageName.
     */
    public String packageName; // 包名
    public int priority; // 优先级
    public boolean clearable;
    public String subText; // 副标题
    public String timeText; // 时间
    /**
     * Sorting and day grouping in NotificationCenter both use this value, not timeText.
     */
    public long timeMillis; // 毫秒
    public PendingIntent contentIntent; // intent

    /**
     * Compares timeText as strings, ascending; a null timeText on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        NotificationContent n = (NotificationContent) o;
        return this.timeText.compareTo(n.timeText);
    }

    @Override
    public String toString() {
        // Leaves out category, priority, timeMillis and the view and intent fields.
        return "NotificationContent{" +
                "id=" + id +
                ", contentText='" + contentText + '\'' +
                ", contentTitle='" + contentTitle + '\'' +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", time='" + timeText + '\'' +
                '}';
    }
}
