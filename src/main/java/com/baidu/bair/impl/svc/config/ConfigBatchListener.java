/*
 * Receives a map of configuration entries in one call.
 */
package com.baidu.bair.impl.svc.config;

import java.util.Map;

public interface ConfigBatchListener {
    void onEntries(Map entries);
}
