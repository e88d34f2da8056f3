/*
 * Tracks connectivity changes for a set of listeners, with reference-counted setup. The first Init
 * stores the context and registers a NetChangeReceiver for
 * ConnectivityManager.CONNECTIVITY_ACTION. The last matching UnInit unregisters that receiver and
 * drops every listener. The listener list and the cached netType are package-visible and guarded
 * by lock, because the receiver reads and updates them under that same lock when a broadcast
 * arrives.
 */
package com.baidu.bair.impl.svc.userknrl.netmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.baidu.bair.ext.svc.netmonitor.INetChangeListener;
import com.baidu.bair.ext.svc.netmonitor.INetMonitorSvc;
import com.baidu.bair.impl.common.ArgChecker;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors.NetTypeUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetChangeMonitor implements INetMonitorSvc {

    private BroadcastReceiver   receiver;
    private Context             context;
    /**
     * Number of outstanding Init calls. Init and UnInit must be paired so that the receiver is
     * registered exactly while this count is above zero.
     */
    private AtomicInteger       refCount;

    Object                      lock = new Object();
    int                         netType = 0;
    List                        listeners;

    public NetChangeMonitor() {
        refCount = new AtomicInteger();
        listeners = new LinkedList();
        receiver = new NetChangeReceiver(this);
    }

    @Override
    public final boolean registerReceiver(INetChangeListener receiver) {
        boolean result = false;

        ArgChecker.checkNotNull(receiver);

        // Duplicates are found with equals, so registering an equal listener again returns false
        // and it is still notified only once.
        synchronized (lock) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                if (((INetChangeListener) i.next()).equals(receiver)) {
                    result = false;
                    return result;
                }
            }
            listeners.add(receiver);
            result = true;
        }

        return result;
    }

    @Override
    public final boolean unRegisterReceiver(INetChangeListener receiver) {
        ArgChecker.checkNotNull(receiver);

        synchronized (lock) {
            return listeners.remove(receiver);
        }
    }

    @Override
    public final int getCurNetType() {
        return NetTypeUtil.getNetType(context);
    }

    @Override
    public final int Init(Context mcontext) {
        // Only the first caller's context is kept; later Init calls just raise the count and
        // always return 0.
        if (refCount.getAndIncrement() == 0) {
            context = mcontext;
            String action = ConnectivityManager.CONNECTIVITY_ACTION;
            IntentFilter filter = new IntentFilter(action);
            context.registerReceiver(receiver, filter);
        }
        return 0;
    }

    @Override
    public final void UnInit() {
        if (refCount.decrementAndGet() == 0) {
            context.unregisterReceiver(receiver);

            synchronized (lock) {
                listeners.clear();
            }
        }
    }

}
