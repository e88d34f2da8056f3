/*
 * Singleton front for reading and writing SharedPreferences values by file name and key. Every
 * call first builds a debug message, then branches on backProcess. When it is true, the value is
 * read or written directly through Context.getSharedPreferences in private mode. Otherwise the
 * call is forwarded to SharedPrefsProvider, so the actual SharedPreferences access happens in
 * whichever process hosts that provider rather than in the caller. Writes use apply() on both
 * paths.
 */
package com.baidu.xsecurity.common.util.shareprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * 处理共享SharedPreferences的接口
 */
public class PrefsManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile PrefsManager instance;
    /**
     * Chooses the path for every get and put: true reads and writes locally, false goes through
     * SharedPrefsProvider. It has no initializer, so it starts as false.
     */
    private boolean backProcess;

    public static PrefsManager getInstance() {
        // The unsynchronized check skips the lock once the instance exists, and the second check
        // inside the lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null) {
                    instance = new PrefsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存long保持key的值;
     *
     * @param prefsFileName 配置文件名称
     * @param key           key
     * @param value         保存long的值
     */
    public final void putLong(Context context, String prefsFileName, String key, long value) {
        new StringBuilder("putLong sIsBackProcess =").append(backProcess).append(", prefsFile =  ").append(prefsFileName)
                .append(", key = ").append(key).append(", value =").append(value);
        DebugLog.logDebug();
        if (backProcess) {
            SharedPreferences sp = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            // apply() updates the in-memory map at once and persists to disk asynchronously, so a
            // later read in this process sees the new value immediately.
            sp.edit().putLong(key, value).apply();
        } else {
            // On the provider path the value travels as ContentValues through update(), with
            // prefsFileName as the selection; it must be non-empty or the provider stores nothing.
            SharedPrefsProvider.putLong(context, prefsFileName, key, value);
        }
    }

    /**
     * 保存string保持key的值;
     *
     * @param prefsFileName 配置文件名称
     * @param key           key
     * @param value         保存String的值
     */
    public final void putString(Context context, String prefsFileName, String key, String value) {
        new StringBuilder("putString sIsBackProcess =").append(backProcess).append(", prefsFile =  ").append(prefsFileName)
                .append(", key = ").append(key).append(", value =").append(value);
        DebugLog.logDebug();
        if (backProcess) {
            SharedPreferences sp = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            sp.edit().putString(key, value).apply();
        } else {
            SharedPrefsProvider.putString(context, prefsFileName, key, value);
        }

    }

    /**
     * 保存boolean保持key的值;
     *
     * @param prefsFileName 配置文件名称
     * @param key           key
     * @param value         保存boolean的值
     */
    public final void putBoolean(Context context, String prefsFileName, String key, boolean value) {
        new StringBuilder("putBoolean sIsBackProcess =").append(backProcess).append(", prefsFile =  ").append(prefsFileName)
                .append(", key = ").append(key).append(", value =").append(value);
        DebugLog.logDebug();
        if (backProcess) {
            SharedPreferences sp = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            sp.edit().putBoolean(key, value).apply();
        } else {
            SharedPrefsProvider.putBoolean(context, prefsFileName, key, value);
        }
    }

    /**
     * 获取key保存的值
     *
     * @param prefsFileName 配置文件名称
     * @param key           key
     * @return 返回Long类型值
     */
    public final long getLong(Context context, String prefsFileName, String key) {
        new StringBuilder("getLong sIsBackProcess =").append(backProcess).append(", prefsFile =  ").append(prefsFileName).append(", key = ")
                .append(key).append(", value =").append(0);
        DebugLog.logDebug();
        if (backProcess) {
            SharedPreferences sp = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            // A missing key yields 0, because no caller default exists for longs; the provider
            // path also asks for 0 as its default.
            return sp.getLong(key, 0);
        } else {
            return SharedPrefsProvider.getLong(context, prefsFileName, key);
        }
    }

    /**
     * 获取key保存的值
     *
     * @param prefsFileName 配置文件名称
     * @param key           key
     */
    public final String getString(Context context, String prefsFileName, String key, String defaultValue) {
        new StringBuilder("getString sIsBackProcess =").append(backProcess).append(", prefsFile =  ").append(prefsFileName)
                .append(", key = ").append(key).append(", value =").append(defaultValue);
        DebugLog.logDebug();

        if (backProcess) {
            SharedPreferences sp = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            return sp.getString(key, defaultValue);
        } else {
            // A null defaultValue survives the provider round trip, because SharedPrefsProvider
            // swaps in a marker string and maps it back to null.
            return SharedPrefsProvider.getString(context, prefsFileName, key, defaultValue);
        }
    }

    /**
     * 获取key保存的值
     *
     * @param prefsFileName 配置文件名称
     * @param key           key
     * @return boolean
     */
    public final boolean getBoolean(Context context, String prefsFileName, String key, boolean defValue) {
        new StringBuilder("getBoolean sIsBackProcess =").append(backProcess).append(", prefsFile =  ").append(prefsFileName)
                .append(", key = ").append(key).append(", value =").append(defValue);
        DebugLog.logDebug();
        if (backProcess) {
            SharedPreferences sp = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            return sp.getBoolean(key, defValue);
        } else {
            return SharedPrefsProvider.getBoolean(context, prefsFileName, key, defValue);
        }
    }
}
