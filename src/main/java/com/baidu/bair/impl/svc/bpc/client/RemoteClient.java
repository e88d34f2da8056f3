package com.baidu.bair.impl.svc.bpc.client;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.impl.svc.BairServiceManager;
import com.baidu.bair.impl.svc.RuntimeParcelable;
import com.baidu.bair.impl.svc.bpc.AidlChannel;
import com.baidu.bair.impl.svc.bpc.AidlChannelCallback;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.BpcService;
import com.baidu.bair.impl.svc.bpc.Lifecycle;
import com.baidu.bair.impl.svc.bpc.RequestListener;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Used to build communication channel between processes
 */
public final class RemoteClient implements BpcService {

    /**
     * Random per instance; the server keys its callback map by this id.
     */
    private String clientId = UUID.randomUUID().toString();

    Lifecycle callback;

    RequestListener listener;

    // Callback stub to wrap the listener
    private AidlChannelCallback stub;

    // Channel to the service
    AidlChannel service;

    // Context used to look up the service manager
    private Context context;

    /**
     * Not read or written by any method shown here.
     */
    private List pending = new LinkedList();

    private Object lock = new Object();

    // Keeps the disconnect listener reachable while the manager holds it weakly
    private com.baidu.bair.impl.svc.ServiceCallback disconnectListener;

    // Maximum number of attempts to reach the service
    public final int maxRetries;
    /**
     * Counts failed bind attempts within one handle call; reset to 0 after a successful register,
     * a RemoteException, or when the limit is reached.
     */
    private int retryCount;

    // Indicator for binding status
    boolean bound;

    /**
     * Lets start run its setup only on the first call; later calls just increment.
     */
    private AtomicInteger refCount;

    public RemoteClient() {
        // Default # of 10 for max retries
        this.maxRetries = 10;
        this.retryCount = 0;
        this.bound = false;
        this.refCount = new AtomicInteger();
    }

    @Override
    public final String getVersion() {
        return this.clientId;
    }

    @Override
    public final void setLifecycle(Lifecycle callback) {
        this.callback = callback;
    }

    @Override
    public final void setListener(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public final String handle(BpcRequest req) {
        // Bind to service if not bound
        while (this.service == null &&
               this.retryCount++ < this.maxRetries) {

            // Uses the context field, which nothing shown here assigns, so it may still be null at
            // this point.
            this.service = BairServiceManager
                .getInstance(this.context)
                .getService();

            // With no service available, retry until the limit is reached, then return null.
            if (this.service == null) {
                if (this.retryCount >= this.maxRetries) {
                    this.retryCount = 0;
                    return null;
                }
                continue;
            }

            // Register for callback
            try {
                // Wraps the app runtime so the server side can init its SvcManager on first
                // registration.
                RuntimeParcelable holder =
                    new RuntimeParcelable(
                        SvcFrameworkImpl.SvcFrameworkHolder.getInstance().runtime);

                // The stub comes from start; calling handle before start registers a null
                // callback.
                this.service.register(
                    this.clientId, this.stub, holder);

                // Reset the counter
                this.retryCount = 0;
                this.bound = true;
                // Notify the lifecycle callback that registration completed
                if (this.callback != null) {
                    // Registration success reports onStop, while DisconnectListener reports
                    // onStart on loss.
                    this.callback.onStop();
                }
            } catch (RemoteException e) {
                // Server is dead, drop the connection
                this.service = null;
                this.retryCount = 0;
                // After a dead server the call gives up at once; the next handle tries to bind
                // again.
                return null;
            }
        }

        String key = null;
        try {
            // Any failure, remote or local, is swallowed and yields a null key.
            key = this.service.execute(req);
        } catch (RemoteException e) {
        } catch (Exception e) {
        }

        return key;
    }

    @Override
    public final void start() {
        // Only the first start creates the stub and disconnect listener, so repeated starts do not
        // add duplicate callbacks.
        if (this.refCount.getAndIncrement() ==  0) {
            this.stub = new ClientCallback(this);
            // Register callback listener for disconnection
            com.baidu.bair.impl.svc.ServiceCallback callback =
                new DisconnectListener(this);
            this.disconnectListener = callback;

            // Held only weakly by the manager; the disconnectListener field keeps it reachable.
            BairServiceManager
                .getInstance(SvcFramework
                             .getInstance()
                             .getApplicationContext())
                .callbacks
                .add(new WeakReference
                     <com.baidu.bair.impl.svc.ServiceCallback>(callback));
        }
    }
}
