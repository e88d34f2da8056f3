/*
 * Passes stat events to at most one listener and drops them when none is set. Both the setter and
 * dispatch are synchronized on the shared instance.
 */
package com.baidu.bair.impl.svc.framework.cloudcontrol;

import com.baidu.bair.impl.svc.userknrl.stat.StatListener;
import com.baidu.bair.impl.svc.userknrl.stat.StatReporter.StatInfo;

public final class EventRelay {

    private StatListener listener = null;

    public final synchronized void setListener(StatListener listener) {
        this.listener = listener;
    }

    public final synchronized void dispatch(StatInfo info) {
        if (this.listener != null) {
            this.listener.onStat(info);
        }
    }

    public static final class EventRelayHolder {
        private static final EventRelay instance = new EventRelay();

        public static EventRelay getInstance() {
            return instance;
        }
    }

}
