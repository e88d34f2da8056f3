package com.baidu.xsecurity.common.util.device;

import android.content.Context;

import com.baidu.xsecurity.common.util.network.NetworkUtils;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

/**
 * Whether the device may use the network for the engine: cloud scan needs a network, a library
 * update needs Wi-Fi or the user's consent to mobile data (prefs "imconfg"/use_mobile_network).
 */
public final class DeviceState {
    public static boolean isScanBlocked(Context context) {
        return !NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isUpdateAllowed(Context context) {
        return NetworkUtils.isNetworkConnected(context) && (NetworkUtils.getNetworkType(context) == 1
                || PrefsManager.getInstance().getBoolean(context, "imconfg", "use_mobile_network", false));
    }
}
