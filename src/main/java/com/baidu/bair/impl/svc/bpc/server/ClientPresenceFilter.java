/*
 * Cache filter for BinderService that accepts a client id only when no callback is registered for
 * it, as after death or unregister.
 */
package com.baidu.bair.impl.svc.bpc.server;

import com.baidu.bair.impl.svc.bpc.TagFilter;

final class ClientPresenceFilter implements TagFilter {

    final BinderService service;

    ClientPresenceFilter(BinderService service) {
        this.service = service;
    }

    @Override
    public final boolean accept(String clientId) {
        return this.service.clients.get(clientId) == null;
    }
}
