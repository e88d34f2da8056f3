/*
 * Maps the active connection to one bit of a network mask, so callers can test it with a bitwise
 * AND. A null context, a missing service, a lookup error or a disconnected network all give NONE.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Current network as a type bit: 1 = none, 2 = Wi-Fi, 4 = 2G, 8 = 3G, 16 = 4G, 32 = other
 * connections. Network masks (e.g. 4094 = any network) are tested against it.
 */
public final class NetTypeUtil {
    public static final int NONE = 1;
    public static final int WIFI = 2;
    public static final int MOBILE_2G = 4;
    public static final int MOBILE_3G = 8;
    public static final int MOBILE_4G = 16;
    public static final int OTHER = 32;

    public static int getNetType(Context context) {
        if (context == null) {
            return NONE;
        }
        NetworkInfo info;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            info = null;
        }
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // Wi-Fi is checked before mobile; other connection types, such as Ethernet, fall to OTHER.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return OTHER;
        }
        // For mobile subtypes, the listed older ones are 2G, LTE is 4G and an unknown subtype is
        // OTHER. Every other subtype counts as 3G, including newer ones, e.g. HSPA returns 8.
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return MOBILE_2G;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return MOBILE_4G;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            return OTHER;
        default:
            return MOBILE_3G;
        }
    }
}
