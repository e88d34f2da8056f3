/*
 * Reacts to a service change by marking its RemoteClient unbound and clearing its channel, so that
 * client's next handle call binds and registers again.
 */
package com.baidu.bair.impl.svc.bpc.client;

import com.baidu.bair.impl.svc.ServiceCallback;

final class DisconnectListener
    implements ServiceCallback {

    final RemoteClient owner;

    DisconnectListener(RemoteClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged() {
        this.owner.bound = false;
        this.owner.service = null;
        if (this.owner.callback != null) {
            this.owner.callback.onStart();
        }
    }
}
