package com.baidu.bair.impl.svc.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Routes config change broadcasts to listeners registered by full key and by the prefix before
 * "_".
 */
final class LocalChangeReceiver extends BroadcastReceiver {
    final ConfigManager owner;
    LocalChangeReceiver(ConfigManager owner) {
        this.owner = owner;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only this package's own change broadcasts are taken.
        if (!context.getPackageName().equals(this.owner.packageName)) {
            return;
        }

        String key = intent.getStringExtra("key");
        String value = intent.getStringExtra("value");
        if (key == null) {
            return;
        }
        
        ConfigChangeListener listener = (ConfigChangeListener) this.owner.prefixListeners.get(key);
        if (listener != null) {
            listener.onValueChanged(key, value);
        }

        // A key with no "_" has no prefix and reaches full-key listeners only.
        // Example: "net_timeout" gives prefix "net".
        int sep = key.indexOf("_");
        if (sep < 0) {
            return;
        }
        String prefix = key.substring(0, sep);
        listener = (ConfigChangeListener) this.owner.keyListeners.get(prefix);
        if (listener != null) {
            listener.onValueChanged(key, value);
        }
    }
    
}
