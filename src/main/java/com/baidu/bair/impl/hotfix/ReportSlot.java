/*
 * Counter entry tied to a shared-memory store that folds another entry of its own type into its
 * data map.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.impl.svc.dispatch.Relay;

import java.util.Iterator;

/**
 * A counter entry read back from the shared-memory store; merging adds the other entry's
 * counters of the same type, key by key.
 */
final class ReportSlot extends Relay.Task {
    final SharedMemoryStore store;

    ReportSlot(SharedMemoryStore store, int type, int end) {
        super(type, end);
        this.store = store;
    }

    @Override
    public boolean merge(Relay.Task other) {
        // Only tasks of the same type merge; otherwise false is returned and nothing changes.
        if (other == null || other.type != type) {
            return false;
        }
        Iterator keys = other.data.keySet().iterator();
        while (keys.hasNext()) {
            Object key = keys.next();
            String mine = (String) data.get(key);
            String theirs = (String) other.data.get(key);
            if (mine == null) {
                data.put(key, theirs);
            } else {
                // Counters are decimal strings added as longs, e.g. "3" merged with "4" gives "7".
                // Keys found only in this entry are left alone.
                data.put(key, String.valueOf(Long.parseLong(mine) + Long.parseLong(theirs)));
            }
        }
        return true;
    }
}
