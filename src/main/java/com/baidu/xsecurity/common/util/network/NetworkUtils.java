/*
 * Classifies the device's active network and opens HTTP connections that use the system proxy on
 * mobile data. Every query reads the active NetworkInfo from a lazily cached ConnectivityManager
 * and treats a throwing lookup as no network. getNetworkType gives a fine-grained code and
 * getNetworkTypeSimple a coarser one. The Wi-Fi name getters query WifiManager only when the fine
 * code is 1. openConnection asks ProxyHelper for a host and port only when isMobileNetwork holds,
 * and otherwise connects directly.
 */
package com.baidu.xsecurity.common.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.xsecurity.common.util.logging.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public final class NetworkUtils {

    /**
     * Fetched on first use and reused; a null result is fetched again on the next call.
     */
    private static ConnectivityManager connectivityManager;

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * 返回值：1 WiFi，2 2G或其他，3 3G，5 4G，-1 无网络或未区分
     */
    public static int getNetworkType(Context context) {
        // Stays -1 when the manager or active network is missing, for MMS, and for Bluetooth
        // without a positive subtype.
        int networkType = -1;
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm != null) {

            NetworkInfo info = null;
            try {
                info = cm.getActiveNetworkInfo();
            } catch (Exception e) {
            }

            if (info != null) {
                int type = info.getType();
                int subtype = info.getSubtype();
                // 判断WiFi
                if ((type == ConnectivityManager.TYPE_WIFI) || (type == ConnectivityManager.TYPE_WIMAX)
                        || (type == ConnectivityManager.TYPE_ETHERNET)) {
                    networkType = 1;
                }
                // 判断手机网络类型
                else if ((type == ConnectivityManager.TYPE_MOBILE) || ((type == ConnectivityManager.TYPE_BLUETOOTH) && (subtype > 0))) {
                    switch (subtype) {
                        // 3G网络
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = 3;
                            break;
                        // 4G网络
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = 5;
                            break;
                        // 2G或其他
                        default:
                            networkType = 2;
                    }
                } else if ((type != ConnectivityManager.TYPE_MOBILE_MMS) && (type != ConnectivityManager.TYPE_BLUETOOTH)) {
                    networkType = 2;
                }
            }
        }
        return networkType;
    }

    /**
     * 判断网络类型，返回值为simple；
     * 若不需要区分2/3/4G，使用此方法即可
     */
    public static int getNetworkTypeSimple(Context context) {

        int networkType = -1;
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm != null) {

            NetworkInfo info = null;
            try {
                info = cm.getActiveNetworkInfo();
            } catch (Exception e) {
            }

            if (info != null) {
                int type = info.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_ETHERNET:
                        networkType = 1;
                        break;
                    // MMS and Bluetooth keep -1 whatever their subtype, unlike in getNetworkType.
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                    // Mobile and every unlisted type map to 4, a code that getNetworkType never
                    // returns.
                    default:
                        networkType = 4;
                        break;
                }
            }
        }
        return networkType;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm != null) {

            NetworkInfo info = null;
            try {
                info = cm.getActiveNetworkInfo();
            } catch (Exception e) {
            }

            // A network that is still connecting or is suspended counts as not connected.
            if ((info != null) && (info.isConnected())) {
                connected = true;
            }
        }
        return connected;
    }

    public static boolean isMobileNetwork(Context context) {
        boolean isMobileNetwork = false;
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm != null) {
            NetworkInfo info = null;
            try {
                info = cm.getActiveNetworkInfo();
            } catch (Exception e) {
            }

            if (info != null) {
                int type = info.getType();
                // Only TYPE_MOBILE counts, so MMS or Bluetooth tethering return false and
                // openConnection skips the proxy for them.
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    isMobileNetwork = true;
                }
            } else {
                // Unlike the other queries, a missing active network is also reported through
                // DebugLog before false is returned.
                DebugLog.reportMissingNetworkInfo();
            }
        }
        return isMobileNetwork;
    }

    public static String getWifiSsid(Context context) {
        String ssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reads the SSID only when getNetworkType returns 1, which includes Ethernet and WiMAX;
        // otherwise "" is returned.
        if (1 == getNetworkType(context)) {
            WifiInfo wifiInfo = null;
            try {
                // A runtime exception from getConnectionInfo is swallowed, leaving "".
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (RuntimeException e) {
            }
            if ((wifiInfo != null) && (!TextUtils.isEmpty(wifiInfo.getSSID()))) {
                String networkName = wifiInfo.getSSID();
                ssid = networkName;
            }
        }
        return ssid;
    }

    public static String getWifiBssid(Context context) {
        String bssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (1 == getNetworkType(context)) {
            // Unlike getWifiSsid, a runtime exception from getConnectionInfo propagates here; a
            // non-empty SSID gates returning the BSSID.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if ((wifiInfo != null) && (!TextUtils.isEmpty(wifiInfo.getSSID()))) {
                String bssidname = wifiInfo.getBSSID();
                bssid = bssidname;
            }
        }
        return bssid;
    }

    public static HttpURLConnection openConnection(Context context, String url) throws IOException {
        URL fullUrl = new URL(url);
        if (TextUtils.isEmpty(fullUrl.getHost())) {
            throw new MalformedURLException("Malformed URL: " + url);
        }
        String proxy = null;
        int port = 0;
        // Off mobile data, proxy stays null and the proxy branch below is skipped.
        if (isMobileNetwork(context)) {
            proxy = ProxyHelper.getHost(context, url);
            port = ProxyHelper.getPort(context, url);
        }

        // ProxyHelper reports no proxy with a null host or a port of -1.
        if ((proxy != null) && (port != -1)) {
            try {
                // InetSocketAddress rejects ports outside 0-65535 with IllegalArgumentException;
                // that case is reported and the code falls through to a direct connection.
                Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, port));
                HttpURLConnection connection = (HttpURLConnection) fullUrl.openConnection(p);
                return connection;
            } catch (IllegalArgumentException e) {
                DebugLog.reportProxyError();
            }
        }
        // Reached off mobile data, without a proxy, or after a rejected proxy address.
        HttpURLConnection connection = (HttpURLConnection) fullUrl.openConnection();
        return connection;
    }

}
