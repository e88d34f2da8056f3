package com.baidu.security.scansdk.common;

import android.content.Context;

/**
 * The scan SDK's view of xsecurity NetworkUtils.
 */
public class NetworkUtils {
    public static String getNetworkType(Context context) {
        return String.valueOf(com.baidu.xsecurity.common.util.network.NetworkUtils.getNetworkType(context));
    }

    public static boolean isNetworkAvaialble(Context context) {
        return com.baidu.xsecurity.common.util.network.NetworkUtils.isNetworkConnected(context);
    }
}
