/*
 * Tracks the binding to the service for a BairServiceManager and writes each connection change
 * straight into the manager's shared fields. On connect it stores the proxy and ends the binding
 * phase. On disconnect it clears the proxy and the cached channel and unbinds, so the manager's
 * next request starts a fresh bind.
 */
package com.baidu.bair.impl.svc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class BairServiceConnection implements ServiceConnection{
    
    final BairServiceManager manager;
    BairServiceConnection(BairServiceManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // linkToDeath throws RemoteException when the remote binder is already dead; that is
            // ignored here and the proxy is still stored.
            service.linkToDeath(this.manager.deathRecipient, 0);
        } catch (RemoteException e) {
        }
        
        synchronized (this.manager.lock) {
            this.manager.service = IBairService.Stub.asInterface(service);
        }
        
        // Clearing the flag after the proxy is set lets startAndBind act again later, and
        // getService's wait loop stops once it sees the non-null service.
        this.manager.binding.set(false);
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        synchronized (this.manager.lock) {
            if (this.manager.service != null) {
                try {
                    this.manager.service.asBinder().unlinkToDeath(this.manager.deathRecipient, 0);
                } catch (Exception exp) {
                    
                }
            }
            this.manager.service = null;
        }
        
        this.manager.remoteService = null;

        this.manager.binding.set(false);
        
        try {
            // Unbinding drops this connection, so a later startAndBind issues a new bindService
            // instead of waiting on the old one.
            this.manager.context.unbindService(this);
        } catch (Exception exp) {
            
        }
    }
}
