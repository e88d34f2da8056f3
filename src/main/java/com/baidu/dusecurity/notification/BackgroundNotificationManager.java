/*
 * Lets a component in the foreground hold back background notifications. sendBackgroundBroadcast
 * sends an ordered broadcast whose result code starts at Activity.RESULT_OK and whose REAL_ACTION
 * extra names the notification. While register is in effect, the receiver here sets the result to
 * 0, and BackgroundNotificationReceiver then shows nothing. The started flag guards against
 * registering or unregistering the same receiver twice. cancelNotification removes the
 * notification that the receiver posts under the shared id.
 */
package com.baidu.dusecurity.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationManagerCompat;

import com.baidu.xsecurity.common.util.log.DebugLog;

public final class BackgroundNotificationManager {

    /**
     * Sets the ordered broadcast's result to 0, not RESULT_OK. Any receiver later in the order
     * reads that value and skips the notification.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context paramContext, Intent paramIntent) {
            DebugLog.debug();
            setResultCode(0);
        }
    };

    /**
     * Set only after registerReceiver succeeds and cleared after unregister, so repeated register
     * or unregister calls do nothing.
     */
    private volatile boolean started = false;

    public static void cancelNotification(Context paramContext) {
        // The same id, 268435457, is used for all three notifications posted by
        // BackgroundNotificationReceiver, so this removes whichever one is showing.
        NotificationManagerCompat.from(paramContext).cancel(268435457);
    }

    /**
     * Sent ordered with initial result Activity.RESULT_OK so any registered receiver can change
     * it before the final receiver sees it; only holders of the internal permission receive it.
     */
    public static void sendBackgroundBroadcast(Context paramContext, String paramString) {
        DebugLog.info();
        Intent localIntent = new Intent("com.baidu.dusecurity.notification.BACKGROUND_NOTIFICATION");
        localIntent.putExtra("REAL_ACTION", paramString);
        paramContext.sendOrderedBroadcast(localIntent, "com.baidu.dusecurity.hydrogen.permission.INTERNAL_COMMON", null, null, Activity.RESULT_OK, null, null);
    }

    public final void register(Context paramContext) {
        if (!started) {
            DebugLog.info();
            IntentFilter localIntentFilter = new IntentFilter("com.baidu.dusecurity.notification.BACKGROUND_NOTIFICATION");
            // Passing the permission means only senders holding it can reach this receiver.
            paramContext.registerReceiver(receiver, localIntentFilter, "com.baidu.dusecurity.hydrogen.permission.INTERNAL_COMMON", null);
            this.started = true;
        }
    }

    public final void unregister(Context paramContext) {
        if (this.started) {
            DebugLog.info();
            paramContext.unregisterReceiver(this.receiver);
            this.started = false;
        }
    }
}
