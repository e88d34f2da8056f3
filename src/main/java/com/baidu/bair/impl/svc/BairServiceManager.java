/*
 * Hands out a process-wide channel to the service, binding to it on demand and caching the result.
 * getService returns the cached channel at once when there is one. Otherwise it starts and binds
 * the service from a worker thread and polls until the connection callback fills in the proxy,
 * then asks the proxy for the channel binder. The proxy, the cached channel and the binding flag
 * are shared with the connection and death callbacks, which clear them so that the next call
 * rebinds.
 */
package com.baidu.bair.impl.svc;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.baidu.bair.ext.svc.LocalBairService;
import com.baidu.bair.ext.svc.RemoteBairService;
import com.baidu.bair.impl.svc.bpc.AidlChannel;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BairServiceManager {
    //客户端使用的接口，代理"BairService"
    IBairService service;

    Object lock = new Object();
    //最后实际的IPC客户端
    AidlChannel remoteService;
    
    /**
     * Holds WeakReference objects to ServiceCallback; the death callback walks it under the list's
     * own monitor.
     */
    public final List callbacks;
    Context context;
    private Intent intent;

    IBinder.DeathRecipient deathRecipient;

    private BairServiceManager(Context c) {
        this.timeout = 5000;
        this.callbacks = new ArrayList();
        this.binding = new AtomicBoolean(false);
        this.deathRecipient = new ServiceDeathRecipient(this);
        this.connection = new BairServiceConnection(this);
        this.context = c;
        this.intent = new Intent();
        Class serviceClass;
        // Mode 2 binds LocalBairService; any other mode binds RemoteBairService.
        switch (SvcFrameworkImpl.SvcFrameworkHolder.getInstance().mode) {
            case 2:
                serviceClass = LocalBairService.class;
                break;
            default:
                serviceClass = RemoteBairService.class;
                break;
        }
        this.intent.setClass(context, serviceClass);
    }


    private volatile static BairServiceManager instance;
    public static BairServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BairServiceManager.class) {
                if (instance == null) {
                    instance = new BairServiceManager(context);
                }
            }
        }
        return instance;
    }

    private ServiceConnection connection;
    private final int timeout;
    final AtomicBoolean binding;
    public final AidlChannel getService() {
        long waited = 0L;
        synchronized (this.lock) {
            if (remoteService != null) {
                return remoteService;
            }
        }
        if (this.service == null) {
            // Waiting up to timeout milliseconds would block the main thread, so such calls fail
            // at once with an exception.
            if (Looper.myLooper() == Looper.getMainLooper() && this.timeout != 0) {
                throw new RuntimeException("Cannot be invokded in UI thread");
            }
            if (this.service == null) {
                // Holding binding's monitor lets only one thread poll at a time. The loop retries
                // startAndBind every 100 ms, so with the 5000 ms timeout it sleeps at most 50
                // times before giving up with a null service.
                synchronized (this.binding) {
                    this.startAndBind();
                    while (waited < (long) this.timeout && this.service == null) {
                        this.startAndBind();
                        waited += 100L;
                        SystemClock.sleep(100L);
                    }
                }
            }
        }
        AidlChannel result = null;
        synchronized (this.lock) {
            if (remoteService == null) {
                if (this.service == null) {
                    return result;
                }
                
                try {
                    // The proxy's getBinder returns the IPC channel binder, which is wrapped once
                    // and cached until a disconnect or a death clears it; a failed call returns
                    // null.
                    remoteService = AidlChannel.Stub.asInterface(this.service.getBinder());
                } catch (RemoteException e) {
                    return result;
                }
            }
        }
        
        result = remoteService;
        return result;
    }
    
    private void startAndBind() {
        // The binding flag stops a bind that is still pending from being started twice. The
        // connection callbacks clear it, and so does a bindService call that returns false.
        if (this.service == null && !this.binding.get() && this.context != null) {
            this.binding.set(true);
            this.context.startService(this.intent);

            if (!this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
                this.binding.set(false);
            }
        }
    }
}
