/*
 * Orders notifications newest first by timeMillis for NotificationCenter.sortNotifications.
 */
package com.baidu.dusecurity.module.notificationmanagement.center;

import java.util.Comparator;

public final class NotificationTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        NotificationContent notification1 = (NotificationContent) o1;
        NotificationContent notification2 = (NotificationContent) o2;
        // The arguments are swapped for descending order; times 100 and 200 give a positive
        // result, so the 200 entry comes first.
        return Long.compare(notification2.timeMillis, notification1.timeMillis);
    }
}
