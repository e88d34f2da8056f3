/*
 * Holds one static PendingNotifications instance that both notification broadcast receivers read
 * and change.
 */
package com.baidu.brain.viewgenerator.notify;

final class NotificationRegistryHolder
{
    static PendingNotifications registry = new PendingNotifications();
}
