/*
 * Reacts to the death of the service process. It first clears the manager's proxy and cached
 * channel, so the next getService binds again, and then tells each ServiceCallback that can still
 * be reached.
 */
package com.baidu.bair.impl.svc;

import android.os.IBinder;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class ServiceDeathRecipient implements IBinder.DeathRecipient {
    
    final BairServiceManager manager;
    ServiceDeathRecipient(BairServiceManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void binderDied() {
        synchronized (this.manager.lock) {
            this.manager.service = null;
        }
        this.manager.remoteService = null;

        synchronized (this.manager.callbacks) {
            Iterator iterator = (this.manager).callbacks.iterator();
            while (iterator.hasNext()) {
                WeakReference cb = (WeakReference) iterator.next();
                // Callbacks that were already garbage-collected yield null and are skipped, but
                // they stay in the list.
                ServiceCallback callback = (ServiceCallback) cb.get();
                if (callback != null) {
                    callback.onChanged();
                }
            }
        }
    }
}
