/*
 * Shared mutable state for the notification receivers: tags maps action ids to records, and
 * packageNames maps notification ids to package names.
 */
package com.baidu.brain.viewgenerator.notify;

import android.app.NotificationManager;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public final class PendingNotifications
{
    /**
     * 1000 * 3 is three seconds, in milliseconds.
     */
    private int timeout = 1000 * 3;
    private Map pendingCache = new HashMap();
    Map tags = new HashMap();
    SparseArray packageNames = new SparseArray();
    NotificationManager notificationManager = null;

}
