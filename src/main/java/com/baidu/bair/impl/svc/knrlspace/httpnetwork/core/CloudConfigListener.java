package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import com.baidu.bair.impl.svc.config.ConfigChangeListener;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.util.HttpLog;

/**
 * HttpNetwork Service ConfigChangeListener Implement class
 *
 */
final class CloudConfigListener implements ConfigChangeListener {

    final HttpConfig config;

    /**
     * Constructor
     *
     */
    CloudConfigListener(HttpConfig config) {
        this.config = config;
    }

    /**
     * Stores a changed value if the key is a known setting
     *
     */
    @Override
    public final void onValueChanged(String key, String value) {
        if (null != config.values.get(key)) {
            config.values.put(key, Integer.valueOf(value));
            HttpLog.debug("cloud data: " + key + " = " + value);
        }
    }
}
