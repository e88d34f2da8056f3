/*
 * Reads report settings from ConfigManager when it is built and writes batches of cloud entries
 * back into it. The period and network masks are fixed at construction. isEnabled reads the off
 * switch again on each call, so a later batch changes it at once.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.svc.cloudcontrol.CloudControlResult;
import com.baidu.bair.impl.svc.config.ConfigBatchListener;
import com.baidu.bair.impl.svc.config.ConfigManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the core engine's periodic reports (cloud command 11): report period, the network
 * mask of each event ("bairreport_net_<event>") and the events switched off ("bairreport_off_<event>").
 */
final class ReportConfig implements ConfigBatchListener {
    long reportPeriod;
    Map netTypeSwitches = new ConcurrentHashMap();
    int defaultNetType;

    ReportConfig() {
        ConfigManager config = ConfigManager.getInstance();
        reportPeriod = config.getInt("bairreport_period", 3600000);
        // Periods under one minute fall back to the one-hour default, e.g. a stored 30000 becomes
        // 3600000.
        if (reportPeriod < 60000L) {
            reportPeriod = 3600000L;
        }
        defaultNetType = config.getInt("bairreport_default_net", 4094);
        // Only events 1 to 12 get a mask; a missing or non-positive mask leaves the event out of
        // the map.
        for (int event = 1; event <= 12; event++) {
            int mask = config.getInt("bairreport_net_" + event, -1);
            if (mask > 0) {
                netTypeSwitches.put(event, mask);
            }
        }
    }

    boolean isEnabled(int cmdid) {
        // An event is on unless its off key holds a nonzero value; a missing key counts as 0.
        return ConfigManager.getInstance().getInt("bairreport_off_" + cmdid, 0) == 0;
    }

    @Override
    public final void onEntries(Map entries) {
        if (entries == null) {
            return;
        }
        Iterator keys = entries.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            CloudControlResult.Value value = (CloudControlResult.Value) entries.get(key);
            // Op 2 deletes the key; any other op stores the entry's value as a string.
            if (value.op == 2) {
                ConfigManager.getInstance().remove(key);
            } else {
                ConfigManager.getInstance().setString(key, value.v);
            }
        }
    }
}
