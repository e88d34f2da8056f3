/*
 * Gives each install a device id that is computed at most once per process. After the first run
 * the id is read back from private preferences, so it stays the same across restarts.
 */
package com.baidu.bair.ext.base.cuid;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.bair.ext.base.misc.DeviceInfo;
import com.baidu.bair.ext.base.misc.Md5;

import java.util.UUID;

/**
 * Stable device id: made once from ANDROID_ID (or a random id when there is none) and kept in
 * the app's preferences.
 */
public final class CuidUtil {
    private static final String PREFS = "bair_cuid";
    private static final String KEY = "cuid";
    private static String cuid;

    public static synchronized String getCuid(Context ctx) {
        // The static cache is checked inside the synchronized method, so concurrent first callers
        // compute and store the id only once.
        if (cuid == null) {
            SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            cuid = sp.getString(KEY, null);
            if (cuid == null) {
                String androidId = DeviceInfo.getAndroidId(ctx);
                String seed = androidId != null ? androidId : UUID.randomUUID().toString();
                cuid = Md5.md5s(seed).toUpperCase();
                sp.edit().putString(KEY, cuid).apply();
            }
        }
        return cuid;
    }
}
