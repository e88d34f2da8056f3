/*
 * Serves requests inside the same process by passing each one to a Dispatcher, which puts it in
 * the shared RequestCache under the dispatcher's own random id. start copies the listener into the
 * dispatcher, and the dispatcher gives it to the cache on its first dispatch, so setListener,
 * start and handle must come in that order.
 */
package com.baidu.bair.impl.svc.bpc.client;

import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.BpcService;
import com.baidu.bair.impl.svc.bpc.Lifecycle;
import com.baidu.bair.impl.svc.bpc.RequestListener;
import com.baidu.bair.impl.svc.bpc.server.Dispatcher;

import java.util.UUID;

/**
 * Dispatches requests within the same process
 */
public final class LocalClient implements BpcService {

    // Dispatcher for service clients
    private Dispatcher dispatcher = new Dispatcher();

    // Listener for incoming service requests
    private RequestListener listener;

    // Uniquely identify the client
    private String clientId = UUID.randomUUID().toString();

    @Override
    public final String getVersion() {
        // Returns the per-instance random id, not a version number, so two LocalClient objects
        // never report the same value.
        return clientId;
    }

    @Override
    public final String handle(BpcRequest req) {
        return this.dispatcher.dispatch(req);
    }

    @Override
    public final void setListener(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public final void start() {
        this.dispatcher.setListener(this.listener);
    }

    @Override
    public final void setLifecycle(Lifecycle lifecycle) {
        // Ignored
    }
}
