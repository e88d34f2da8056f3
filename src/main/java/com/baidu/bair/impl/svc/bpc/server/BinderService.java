/*
 * Runs one shared binder object for the cross-process channel. The first register since the count
 * was zero sets up SvcManager with the runtime the client sent, and sets up the shared
 * RequestCache with a presence filter and a forwarder. execute puts requests in the cache under
 * this service's id, and the forwarder sends each one to the callback named by its version field.
 * Unregistering the last client releases the cache workers and shuts down SvcManager; a client's
 * death only drops its callback and queues its id in the cache.
 */
package com.baidu.bair.impl.svc.bpc.server;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.bair.impl.svc.BairServiceStub;
import com.baidu.bair.impl.svc.RuntimeParcelable;
import com.baidu.bair.impl.svc.bpc.AidlChannel;
import com.baidu.bair.impl.svc.bpc.AidlChannelCallback;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.RequestCache;
import com.baidu.bair.impl.svc.bpc.RequestListener;
import com.baidu.bair.impl.svc.bpc.SvcManager;
import com.baidu.bair.impl.svc.bpc.TagFilter;
import com.baidu.bair.impl.svc.bpc.BpcController;
import com.baidu.bair.impl.svc.bpc.stats.StatsRegistry;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * BinderService that handles service requests/responses
 */
public class BinderService extends AidlChannel.Stub {

    /**
     * Random id under which every client's requests, the presence filter and the forwarder are all
     * registered with the cache.
     */
    private String serviceId = UUID.randomUUID().toString();

    // Registered client callbacks by client id
    ConcurrentHashMap clients;

    /**
     * Counts register calls minus unregister calls; setup runs only on the step up from 0 and
     * teardown only on the return to 0.
     */
    private AtomicInteger refCount;

    private static BinderService instance = null;

    private BinderService() {
        this.clients = new ConcurrentHashMap();
        this.refCount = new AtomicInteger();
    }

    /**
     * Creates the instance lazily; the second null check inside the lock keeps two racing threads
     * from both creating one.
     */
    public static BinderService getInstance() {
        if (instance == null) {
            synchronized (BinderService.class) {
                if (instance == null) {
                    instance = new BinderService();
                }
            }
        }
        return instance;
    }

    // Do nothing
    @Override
    public final void report(int code,
                             long param0,
                             boolean param1,
                             float param2,
                             double param3,
                             String param4) {}

    @Override
    public final String execute(BpcRequest req) {
        // Returns the key the cache assigns; no client id is attached here, so delivery back
        // depends on the request's version matching a registered client id.
        return RequestCache.getInstance().put(this.serviceId, req);
    }

    private RequestListener requestForwarder = new RequestForwarder(this);

    private TagFilter clientFilter = new ClientPresenceFilter(this);

    @Override
    public final synchronized void register(
        String clientId, AidlChannelCallback callback, RuntimeParcelable holder)
        throws RemoteException {

        // Only the first registration since the count was last zero sets things up, so the runtime
        // in any later holder is ignored.
        if (this.refCount.getAndIncrement() == 0) {
            SvcManager svcManager = SvcManager.getInstance();
            BairServiceStub.getInstance((Context) null);
            svcManager.init(holder.runtime);

            RequestCache.getInstance().addListener(
                this.serviceId, this.clientFilter);

            RequestCache.getInstance().init(
                BairServiceStub
                    .getInstance((Context) null)
                    .context,
                    this.serviceId,
                    this.requestForwarder);
        }

        // Registering the same id again replaces the earlier callback but still raises refCount.
        this.clients.put(clientId, callback);

        // Set death recipient for callback
        IBinder.DeathRecipient recipient = new ClientDeathRecipient(clientId);
        // If the client's binder is already dead, linkToDeath throws RemoteException after the
        // client was put in the map and counted.
        callback.asBinder().linkToDeath(recipient, 0);

        // Count the registration in the stats
        StatsRegistry.getInstance().recordSecondary("900", "");
    }

    @Override
    public final synchronized void unregister(String clientId) {
        // The cache's own counter must also reach zero before its in-flight entries are cleared
        // and its workers released.
        if (this.refCount.decrementAndGet() == 0) {
            RequestCache cache = RequestCache.getInstance();
            if (cache.counter.decrementAndGet() == 0) {
                cache.inFlight.clear();
                // Stop every worker of the cache
                Iterator iterator = ((AbstractMap) cache.handlers).keySet().iterator();
                while (iterator.hasNext()) {
                    BpcController worker = (BpcController) cache.handlers.get(iterator.next());
                    if (worker != null) {
                        worker.release();
                    }
                }
            }
            SvcManager.getInstance();
            SvcManager.uninit();
        }
        // Removal happens after teardown, whether or not teardown ran.
        this.clients.remove(clientId);
    }

    /**
     * One is made per registration with that client's id, so a dead client can be dropped without
     * any call from it.
     */
    private final class ClientDeathRecipient
        implements IBinder.DeathRecipient {

        private String clientId;

        public ClientDeathRecipient(String clientId) {
            this.clientId = clientId;
        }

        @Override
        public final void binderDied() {
            // After removal the presence filter accepts this id, and the forwarder finds no
            // callback for it.
            BinderService.this.clients.remove(this.clientId);
            // Unregister client
            RequestCache cache = RequestCache.getInstance();
            String clientId = this.clientId;
            // The dead id is queued in the cache and waiters on its stats object are woken; unlike
            // unregister, refCount is not lowered.
            cache.readyQueue.add(clientId);
            cache.stats.notifyWaiters();

            // Count the closed client in the stats
            StatsRegistry.getInstance().recordSecondary("1000", "");
        }
    }
}
