/*
 * Checks the active network on every connectivity broadcast and re-initialises the push manager
 * only when that network is connected.
 */
package com.baidu.dusecurity.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * Registers with the push service again when the network comes up (the broadcast is sticky, so
 * this also runs once at registration).
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, and the null check then skips
        // re-registration.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            DebugLog.debug();
            // Uses the push manager's own stored context rather than the receiver's context.
            PushManager.INSTANCE.init(PushManager.INSTANCE.context);
        }
    }
}
