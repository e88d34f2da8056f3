/*
 * Receives one configuration key and its new value; LocalChangeReceiver calls it after a change
 * broadcast.
 */
package com.baidu.bair.impl.svc.config;

public interface ConfigChangeListener {
    void onValueChanged(String key, String value);
}
