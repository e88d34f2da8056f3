/*
 * Cache filter for a Dispatcher that accepts only that dispatcher's own id; a null id passed in
 * throws NullPointerException.
 */
package com.baidu.bair.impl.svc.bpc.server;

import com.baidu.bair.impl.svc.bpc.TagFilter;

final class OwnerIdFilter
    implements TagFilter {

    final Dispatcher owner;

    OwnerIdFilter(Dispatcher owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accept(String clientId) {
        return clientId.equals(this.owner.clientId);
    }
}
