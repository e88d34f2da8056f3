/*
 * Receiver that checks the active network on every broadcast it gets, without looking at the
 * intent's action.
 */
package com.baidu.ds.push.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.ds.push.connection.PushManager;

/**
 * Restarts the connect loop when the network comes back; the loop turns itself off after three
 * failures in a row.
 */
public class NetWorkMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network; only a connected network starts PushManager.
        if (info != null && info.isConnected()) {
            PushManager.INSTANCE.start(context);
        }
    }
}
