/*
 * Keeps app configuration in a ConfigDatabase and announces each real change as a broadcast
 * limited to this package. The singleton registers a LocalChangeReceiver when it is built. The
 * setters store a value and broadcast it only when the store reports a change, and the receiver
 * then passes the key and value to listeners held in the two maps. getInt and remove work on the
 * database directly and broadcast nothing.
 */
package com.baidu.bair.impl.svc.config;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.bair.ext.base.misc.DeviceInfo;
import com.baidu.bair.ext.svc.SvcFramework;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager{
    private Context context;
    public ConfigDatabase database;
    // 以键中"_"之前的前缀为键的监听器
    Map keyListeners = new HashMap();
    // 以完整键为键的监听器
    Map prefixListeners = new HashMap();
    String packageName;
    private String localChangeAction;

    public final void sendChange(String key, String value) {
        // setPackage limits delivery to this package, where the receiver registered in the
        // constructor listens for this action.
        Intent intent = new Intent(this.localChangeAction);
        intent.putExtra("key", key);
        intent.putExtra("value", value);
        intent.setPackage(this.packageName);
        this.context.sendBroadcast(intent);
    }

    private ConfigManager() {
        this.context = SvcFramework.getInstance().getApplicationContext();
        this.database = new ConfigDatabase(this.context);
        this.packageName = DeviceInfo.getPkgName(this.context);
        this.localChangeAction = this.packageName + ".LocalChangeAction";
        // From Android 13 a receiver's exported state must be declared; not exporting it means
        // only this app can deliver the change action. Before that, the app's signature
        // permission does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(new LocalChangeReceiver(this), new IntentFilter(this.localChangeAction),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(new LocalChangeReceiver(this), new IntentFilter(this.localChangeAction),
                    this.packageName + ".permission.INTERNAL_COMMON", null);
        }
    }
    
    private static ConfigManager instance;
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Each key holds one listener: a different listener for a key that is already taken is refused
     * with false, while registering the same one again returns true. Listeners go into
     * keyListeners, which LocalChangeReceiver looks up by the part of a changed key before '_', so
     * registering "net" hears "net_timeout".
     */
    public final synchronized boolean registerListener(String key, ConfigChangeListener listener) {
        ConfigChangeListener ccLis = (ConfigChangeListener) keyListeners.get(key);
        if (ccLis != null && listener != ccLis) {
            return false;
        }
        
        keyListeners.put(key, listener);
        return true;
    }
    
    public final void setInt(String key, int value) {
        if (key != null) {
            String text = String.valueOf(value);
            // Example: setInt("a", 5) stores "5"; a second setInt("a", 5) finds the same text, put
            // returns false and no broadcast goes out.
            if (this.database.put(key, text)) {
                this.sendChange(key, text);
            }

        }
    }
    
    public final void setString(String key, String value) {
        if (key != null && this.database.put(key, value)) {
            this.sendChange(key, value);
        }
    }

    public final int getInt(String key, int defaultValue) {
        int result = defaultValue;
        if (key != null) {
            // The default is passed as text so that a missing key parses back to it, for example
            // 30 becomes "30" and then 30 again. Stored text that is not a decimal integer makes
            // Integer.valueOf throw NumberFormatException.
            String text = this.database.getString(key, String.valueOf(defaultValue));
            result = Integer.valueOf(text).intValue();
        }

        return result;
    }
    
    public final boolean remove(String key) {
        if (key != null) {
            // Returns true for any non-null key whether or not a row existed, and sends no change
            // broadcast.
            this.database.delete(key);
            return true;
        }

        return false;
    }
}
