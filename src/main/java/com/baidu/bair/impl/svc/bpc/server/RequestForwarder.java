/*
 * Sends a request from the cache to the remote client whose id equals the request's version field,
 * through that client's registered callback.
 */
package com.baidu.bair.impl.svc.bpc.server;

import android.os.RemoteException;

import com.baidu.bair.impl.svc.bpc.AidlChannelCallback;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.RequestListener;

final class RequestForwarder implements RequestListener {

    final BinderService service;

    RequestForwarder(BinderService service) {
        this.service = service;
    }

    @Override
    public final void onRequest(BpcRequest req) {
        // With no callback the client is gone or never registered, and the request is dropped; a
        // RemoteException from the call is also dropped.
        AidlChannelCallback callback =
            (AidlChannelCallback)this.service.clients.get(req.version);

        if (callback != null) {
            try {
                callback.onRequest(req);
            } catch (RemoteException e) {
            }
        }
    }
}
