/*
 * Queues in-process requests in the shared RequestCache under a random id of its own. The first
 * dispatch sets up SvcManager with the framework runtime, registers an id filter and hands the
 * current listener to the cache, so the listener must be set before that call. Every dispatch, the
 * first included, then puts the request and returns the cache's key.
 */
package com.baidu.bair.impl.svc.bpc.server;

import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.RequestCache;
import com.baidu.bair.impl.svc.bpc.RequestListener;
import com.baidu.bair.impl.svc.bpc.SvcManager;
import com.baidu.bair.impl.svc.bpc.TagFilter;
import com.baidu.bair.impl.svc.bpc.stats.StatsRegistry;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.util.UUID;

public class Dispatcher {

    String clientId = UUID.randomUUID().toString();

    private RequestListener listener;

    /**
     * Becomes non-zero once setup has begun and is never lowered, so setup runs at most once per
     * instance in single-threaded use.
     */
    private int initialized;

    private TagFilter filter = new OwnerIdFilter(this);

    public final String dispatch(BpcRequest req) {

        String key = null;

        // Check initialization
        if (this.initialized == 0) {
            // Locks on the class, so setup of different Dispatcher instances never runs at the
            // same time.
            synchronized (Dispatcher.class) {

                this.initialized++;

                // Initialize SvcManager with the app runtime
                SvcManager svcManager = SvcManager.getInstance();
                SvcFrameworkImpl.SvcFrameworkHolder.getInstance().runtime.getApplicationContext();
                svcManager.init(SvcFrameworkImpl.SvcFrameworkHolder.getInstance().runtime);

                // The OwnerIdFilter lets the cache match entries to this dispatcher by its id.
                RequestCache.getInstance().addListener(this.clientId, this.filter);
                // Initialize the request cache for this client
                RequestCache.getInstance().init(SvcFrameworkImpl.SvcFrameworkHolder
                                                .getInstance()
                                                .runtime
                                                .getApplicationContext(),
                                                this.clientId,
                                                this.listener);
            }
        }
        key = RequestCache.getInstance().put(this.clientId, req);

        return key;
    }

    /**
     * Records a registration in secondary bucket 900 on every call, repeats included; a listener
     * set after the first dispatch never reaches the cache.
     */
    public final synchronized void setListener(RequestListener listener) {
        this.listener = listener;

        // Count the registration in the stats
        StatsRegistry.getInstance().recordSecondary("900", "");
    }
}
