/*
 * Receives connectivity broadcasts for a NetChangeMonitor and passes the new network type to its
 * listeners, but only when the type differs from the last one seen.
 */
package com.baidu.bair.impl.svc.userknrl.netmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.bair.ext.svc.netmonitor.INetChangeListener;

import java.util.Iterator;

final class NetChangeReceiver extends BroadcastReceiver {

    final NetChangeMonitor monitor;

    NetChangeReceiver(NetChangeMonitor mcontrol) {
        monitor = mcontrol;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The type is queried before taking the lock. Because netType starts at 0, the first
        // broadcast reporting any other type notifies everyone, and repeats of an unchanged type
        // notify nobody. Listeners run while the lock is held, so they must not register or
        // unregister from inside notifyNetType.
        int mnettype = monitor.getCurNetType();
        synchronized (monitor.lock) {
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (monitor.netType != mnettype) {
                    monitor.netType = mnettype;
                    Iterator i = monitor.listeners.iterator();
                    while (i.hasNext()) {
                        ((INetChangeListener) i.next()).notifyNetType(mnettype);
                    }
                }
            }
        }
    }
}
