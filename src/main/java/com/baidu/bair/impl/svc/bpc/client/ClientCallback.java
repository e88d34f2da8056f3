/*
 * Passes calls that arrive over the AIDL channel to a RemoteClient: incoming requests go to the
 * client's current listener, and reports are discarded.
 */
package com.baidu.bair.impl.svc.bpc.client;

import com.baidu.bair.impl.svc.bpc.AidlChannelCallback;
import com.baidu.bair.impl.svc.bpc.BpcRequest;

final class ClientCallback
    extends AidlChannelCallback.Stub {

    final RemoteClient owner;

    ClientCallback(RemoteClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onReport(int code,
                               long param0,
                               boolean param1,
                               float param2,
                               double param3,
                               String param4) {
        // Do nothing
    }

    @Override
    public final void onRequest(BpcRequest req) {
        // The listener is read from the owner on each call, so one set after start still gets
        // requests; with none set, the request is dropped.
        if (this.owner.listener != null) {
            this.owner.listener.onRequest(req);
        }
    }
}
