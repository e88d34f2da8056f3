/*
 * Holds intercepted notifications in one shared list and presents them as a day-grouped list whose
 * rows mix day headers and notification items. After each sort or removal, updateGroupIndexes
 * rebuilds groupIndexes, which maps a list row to a notification index. getNotification and the
 * removal methods translate rows through that map. Grouping compares only neighbouring entries, so
 * it relies on sortNotifications having put the list newest first, and addNotification leaves the
 * map stale until the next sort.
 */
package com.baidu.dusecurity.module.notificationmanagement.center;

import android.content.Context;
import android.content.Intent;

import com.baidu.dusecurity.module.notificationmanagement.notifier.NotificationBarNotifier;
import com.baidu.dusecurity.module.notificationmanagement.prefs.TimeUtils;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationCenter {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile NotificationCenter instance;

    // 用于保存通知
    public ArrayList notifications = new ArrayList();

    // 用于保存以日为单位的分组标志
    public ArrayList groupIndexes = new ArrayList();

    private NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        if (instance == null) {
            synchronized (NotificationCenter.class) {
                // The second check stops two threads that both passed the first one from each
                // building an instance.
                if (instance == null) {
                    instance = new NotificationCenter();
                }
            }
        }

        return instance;
    }

    /**
     * Reports only whether the field itself is null; an empty list gives false.
     */
    public final boolean isNotificationListNull() {
        return notifications == null;
    }

    public final void addNotification(
            NotificationContent paramNotificationContent) {
        // Does not regroup; call sortNotifications afterwards so the order is newest first and
        // rows match groupIndexes.
        notifications.add(paramNotificationContent);
    }

    /**
     * Takes a raw list index, not a row, and leaves groupIndexes for the caller to rebuild, as
     * trimNotifications does.
     */
    public final void removeNotificationAt(int index) {
        notifications.remove(index);
    }

    // 移除列表位置对应的单条通知
    public final void removeNotificationFromGroup(int itemPosition) {
        // The row is translated before removal; the rebuild afterwards also drops the day header
        // if this was that day's last item.
        notifications.remove(getFirstIndexOfGroup(itemPosition));
        updateGroupIndexes();
    }

    // 把整个组-天移除
    public final int removeGroup(int index) {
        ArrayList notificationsToRemove = new ArrayList();
        // index is a header row, so index + 1 is the day's first item; with rows header, A, B,
        // header, C, removeGroup(3) reads row 4, which maps to C.
        NotificationContent notificationContent = getNotification(index + 1);
        notificationsToRemove.add(notificationContent);
        // Collects following entries while they share the first item's day, stopping at the first
        // other day, which works because newest-first order keeps each day contiguous.
        for (int i = getFirstIndexOfGroup(index + 1) + 1; i < notifications
                .size(); i++) {
            if (TimeUtils.isSameDay(notificationContent.timeMillis,
                    ((NotificationContent) notifications.get(i)).timeMillis)) {
                notificationsToRemove.add(notifications.get(i));
            } else {
                break;
            }
        }
        notifications.removeAll(notificationsToRemove);
        updateGroupIndexes();
        return notificationsToRemove.size();
    }

    // 根据包名删除消息中心内的消息
    public final void removeNotificationsByPackage(String paramString, Context paramContext) {
        // Indexes are gathered first because removing inside the for-each loop would throw
        // ConcurrentModificationException.
        ArrayList indexesToRemove = new ArrayList();
        for (NotificationContent notification : (ArrayList<NotificationContent>) notifications) {
            if (notification.packageName.equals(paramString)) {
                int index = notifications.indexOf(notification);
                indexesToRemove.add(Integer.valueOf(index));
            }
        }
        // 从集合中移除所有索引对应的内容
        if (indexesToRemove.size() > 0) {
            // Removes from the highest index down so the lower indexes still stay valid; removing
            // 1 then 3 in ascending order would delete what was index 4.
            for (int i = indexesToRemove.size() - 1; i >= 0; i--) {
                notifications.remove(((Integer) indexesToRemove.get(i)).intValue());
            }
            updateGroupIndexes();
        }
        DebugLog.logDebug();
        // Nothing is broadcast when no notification belonged to the package.
        if (indexesToRemove.size() > 0) {
            // 如果消息中心内还有消息
            if (!notifications.isEmpty()) {
                NotificationBarNotifier.showNotification(paramContext);
                // 刷新列表
                sendActionBroadcast(paramContext, "action_notify_data_set_changed");
            }
            // 如果消息中心内没有消息，则取消通知栏
            else {
                sendActionBroadcast(paramContext, "action_cancel_dus_notification_RT2NM");
                // 空提示
                sendActionBroadcast(paramContext, "action_update_view_in_the_case_of_notificationList_is_Empty");
            }
        }
    }

    public final NotificationContent getNotification(int itemPosition) {
        return ((NotificationContent) notifications
                .get(getFirstIndexOfGroup(itemPosition)));
    }

    // 将列表位置换算为通知集合中的下标
    private int getFirstIndexOfGroup(int itemPosition) {
        // Row 0 skips groupIndexes, which is empty when there are no notifications.
        if (itemPosition == 0) {
            DebugLog.logDebug();
            itemPosition = 0;
        } else {
            // Subtracts the number of headers above the row; with groupIndexes [0,1,1,0,2], row 4
            // gives 4 - 2 = 2. Header rows other than 0 hold 0 and return the row itself, so
            // callers pass item rows.
            itemPosition = itemPosition
                    - ((Integer) groupIndexes.get(itemPosition)).intValue();
        }

        return itemPosition;
    }

    /**
     * Builds one entry per row: 0 for a day header, and for an item the count of headers so far; A
     * and B on one day and C on the next give [0,1,1,0,2].
     */
    private void updateGroupIndexes() {
        groupIndexes = new ArrayList();
        if (notifications.size() == 0) {
            return;
        }
        groupIndexes.add(Integer.valueOf(0));
        int index = 1;
        // 遍历处理消息集合，按天分组
        for (int i = 0; i < notifications.size(); i++) {
            // The last item has no successor to compare with, so it is recorded and the loop ends
            // without a trailing header.
            if (i == notifications.size() - 1) {
                groupIndexes.add(Integer.valueOf(index));
                break;
            }
            groupIndexes.add(Integer.valueOf(index));
            // 下一个与本个不是同一天的，则认为是新的一天的开始，与下一条为非同一天
            if (!TimeUtils.isSameDay(((NotificationContent) notifications.get(i)).timeMillis,
                    ((NotificationContent) notifications.get(i + 1)).timeMillis)) {
                // Adds the next day's header; index then grows so later items subtract one more.
                groupIndexes.add(Integer.valueOf(0));
                index = index + 1;
            }
        }
    }

    // 取得去重的通知信息所关联的应用包名
    public final ArrayList getPackageNames() {
        // Keeps first-seen order, so with the list newest first the newest notification's package
        // leads, which is the icon order in the status bar.
        ArrayList packages = new ArrayList();
        for (NotificationContent notification : (ArrayList<NotificationContent>) notifications) {
            if (!packages.contains(notification.packageName)) {
                packages.add(notification.packageName);
            }
        }
        return packages;
    }

    /**
     * Sends an implicit broadcast carrying only the action, with no extras or target.
     */
    public static void sendActionBroadcast(Context context, String paramString) {
        DebugLog.logDebug();
        Intent intent = new Intent();
        intent.setAction(paramString);
        context.sendBroadcast(intent);
    }

    // 按时间从大到小排序，最新的消息排在最前面
    public final void sortNotifications() {
        // Larger timeMillis sorts first; rows shift, so the groups must be rebuilt.
        Collections.sort(notifications, new NotificationTimeComparator());
        updateGroupIndexes();
    }

    /**
     * Matches on package, title and text rather than identity, so a repeat of the same message is
     * found; returns the first match or -1.
     */
    public final int indexOfNotification(NotificationContent paramNotificationContent) {
        for (int i = 0; i < notifications.size(); i++) {
            NotificationContent element = (NotificationContent) notifications.get(i);
            if ((element.packageName.equals(paramNotificationContent.packageName)) && (element.contentTitle.equals(paramNotificationContent.contentTitle))
                    && (element.contentText.equals(paramNotificationContent.contentText))) {
                return notifications.indexOf(element);
            }
        }
        return -1;
    }

    public final void trimNotifications() {
        // Above 2000 entries, records a report event and cuts the list to its first 1500; 2001
        // entries lose indexes 2000 down to 1500, 501 items, which are the oldest when sorted.
        if (notifications.size() > 2000) {
            DataReporter.instance().record(1010, 10101301, 2000);
            for (int i = notifications.size() - 1; i >= 1500; i--) {
                removeNotificationAt(i);
            }
            updateGroupIndexes();
        }
    }
}
