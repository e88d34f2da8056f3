/*
 * Holds the HTTP network settings as integers in a map shared with CloudConfigListener. The
 * constructor seeds each key from the config store, with a built-in default as fallback, then
 * registers that listener so pushed values overwrite known keys. onEntries writes a batch of
 * cloud-control entries to the config store, not to the map. Each getter reads its key from the
 * map and replaces an out-of-range value with a fixed default.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import com.baidu.bair.ext.svc.cloudcontrol.CloudControlResult;
import com.baidu.bair.impl.svc.config.ConfigBatchListener;
import com.baidu.bair.impl.svc.config.ConfigManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP network settings, read from the config store and updated by cloud control
 *
 */
public class HttpConfig implements ConfigBatchListener {
    private static HttpConfig instance;

    /**
     * Live values read by the getters; CloudConfigListener writes here directly, and the
     * concurrent map lets it do so while other threads read.
     */
    Map values = new ConcurrentHashMap();
    private Map defaults = new ConcurrentHashMap();

    private HttpConfig() {

        defaults.put("httpnetwork_thread_core_pool_size", 10);
        defaults.put("httpnetwork_thread_max_pool_size", 15);
        defaults.put("httpnetwork_thread_keep_alive_time", 60);
        defaults.put("httpnetwork_connection_max_request_per_host", 5);
        defaults.put("httpnetwork_connection_timeout", 10000);
        defaults.put("httpnetwork_connection_read_timeout", 10000);
        defaults.put("httpnetwork_connection_write_timeout", 10000);
        defaults.put("httpnetwork_read_buf_size", 8 * 1024);
        defaults.put("httpnetwork_write_buf_size", 8 * 1024);
        defaults.put("httpnetwork_chunk_size", 8 * 1024 );
        defaults.put("httpnetwork_net_change_wait_time", 3000 );
        defaults.put("httpnetwork_net_shake_delay_time", 5000 );
        defaults.put("httpnetwork_max_to_mem_size", 900 * 1024);

        // Asks the config store for each key, passing its default as fallback, so values gets one
        // entry per default key and each getter's lookup finds one.
        Iterator keys = defaults.keySet().iterator();
        while (keys.hasNext()) {
            final String key = (String) keys.next();
            final Integer defValue = (Integer) defaults.get(key);
            values.put(key, ConfigManager.getInstance().getInt(key, defValue));
        }

        // Registered only after values is filled; the listener overwrites only keys already
        // present, so unknown cloud keys are dropped.
        ConfigManager.getInstance().registerListener("httpnetwork", new CloudConfigListener(this));
    }

    public static HttpConfig getInstance() {
        if (instance == null) {
            synchronized (HttpConfig.class) {
                if (instance == null) {
                    instance = new HttpConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public final void onEntries(Map entries) {
        // A null map does nothing; values itself is never touched here.
        if (null != entries) {
            Iterator allKeys = entries.keySet().iterator();
            while (allKeys.hasNext()) {
                String key = (String) allKeys.next();
                CloudControlResult.Value value = (CloudControlResult.Value) entries.get(key);
                // Op 0 and 1 write the value to the config store and op 2 removes the key; any
                // other op is skipped.
                switch (value.op) {
                case 0:
                case 1:
                    ConfigManager.getInstance().setString(key, value.v);
                    break;
                case 2:
                    ConfigManager.getInstance().remove(key);
                    break;
                }
            }
        }
    }

    public final int getThreadCorePoolSize() {
        int p = (Integer) values.get("httpnetwork_thread_core_pool_size");
        // Values outside 1 to 1000 fall back to 10; for example 0 or 2000 gives 10, while 12 stays
        // 12.
        return (p <= 0 || p > 1000) ? 10 : p;
    }

    public final int getThreadMaxPoolSize() {
        int p = (Integer) values.get("httpnetwork_thread_max_pool_size");
        return (p <= 0 || p > 1000) ? 15 : p;
    }

    public final int getThreadKeepAliveTime() {
        int p = (Integer) values.get("httpnetwork_thread_keep_alive_time");
        // Only negatives are replaced, so a keep-alive of 0 is kept.
        return p < 0 ? 60 : p;
    }

    public final int getConnectionTimeout() {
        int p = (Integer) values.get("httpnetwork_connection_timeout");
        // Accepts 1000 to 3600000 ms; 500 or 0 gives 10000.
        return (p < 1000 || p > 3600 * 1000) ? 10000 : p;
    }

    public final int getConnectionReadTimeout() {
        int p = (Integer) values.get("httpnetwork_connection_read_timeout");
        return (p < 1000 || p > 3600 * 1000) ? 10000 : p;
    }

    public final int getReadBufSize() {
        int p = (Integer) values.get("httpnetwork_read_buf_size");
        // Accepts 2048 to 1048576 bytes; 1024 gives 8192.
        return (p < 2048 || p > 1024 * 1024) ? 8 * 1024 : p;
    }

    public final int getChunkSize() {
        int p = (Integer) values.get("httpnetwork_chunk_size");
        return (p < 2048 || p > 1024 * 1024) ? 8 * 1024 : p;
    }
}
