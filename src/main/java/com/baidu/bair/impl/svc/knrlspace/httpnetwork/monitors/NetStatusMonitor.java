/*
 * Singleton relay for network-type changes. The first getInstance registers it with the kernel's
 * net monitor service, if one exists, and each change is passed on to the single public listener
 * field. stop only clears that listener and does not unregister.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors;

import com.baidu.bair.ext.svc.netmonitor.INetChangeListener;
import com.baidu.bair.ext.svc.netmonitor.INetMonitorSvc;
import com.baidu.bair.impl.svc.knrlspace.ServiceFramework;

/**
 * Hands the kernel's network changes ("svc:netmonitor") to the one listener set on it.
 */
public final class NetStatusMonitor implements INetChangeListener {
    private static NetStatusMonitor instance;

    public INetChangeListener listener;

    public static synchronized NetStatusMonitor getInstance() {
        if (instance == null) {
            instance = new NetStatusMonitor();
            INetMonitorSvc monitor = ServiceFramework.InstanceHolder.get().getNetMonitorSvc();
            if (monitor != null) {
                monitor.registerReceiver(instance);
            }
        }
        return instance;
    }

    @Override
    public void notifyNetType(int netType) {
        // The field is read once into a local, so a concurrent stop can't turn it null between the
        // check and the call.
        INetChangeListener l = listener;
        if (l != null) {
            l.notifyNetType(netType);
        }
    }

    public void stop() {
        listener = null;
    }
}
