/*
 * Reads and writes antivirus settings in the "imconfg" preferences store, and combines the
 * mobile-data flag with the network type to decide whether an update may start.
 */
package com.baidu.dusecurity.module.antivirus.data;

import android.content.Context;

import com.baidu.xsecurity.common.util.network.NetworkUtils;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

public final class AntivirusPrefs {
	
    public static boolean isUseMobileNetwork(Context context) {
        // Defaults to false when the flag was never stored.
        return PrefsManager.getInstance().getBoolean(context, "imconfg", "use_mobile_network", false);
    }

    /**
     * The update may start without asking: on Wi-Fi, or when mobile data has been allowed.
     */
    public static boolean isUpdateNeeded(Context context) {
        return NetworkUtils.getNetworkType(context) == 1 || isUseMobileNetwork(context);
    }

    public static void setLastUpdateLibTime(Context context, long time) {
        PrefsManager.getInstance().putLong(context, "imconfg", "last_update_lib_time", time);
    }

    public static void setLocalLibVersion(Context context, String version) {
        PrefsManager.getInstance().putString(context, "imconfg", "local_lib_version", version);
    }
}
