/*
 * Reads the system HTTP proxy host and port through android.net.Proxy and chooses the API by SDK
 * level. Below 16 it uses the context-based getters, and from 17 the default getters. At exactly
 * 16 it invokes getProxy(Context, String), found once by reflection when the class loads. Each
 * getter returns null or -1 when no proxy is found or the reflective call fails.
 */
package com.baidu.xsecurity.common.util.network;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

public final class ProxyHelper {

    private static Method getProxyMethod;

    static {
        try {
            // A null here means that at SDK 16 both getters return no proxy.
            getProxyMethod = Proxy.class.getMethod("getProxy", Context.class, String.class);
        } catch (NoSuchMethodException e) {
            getProxyMethod = null;
        }
    }

    public static String getHost(Context context, String url) {
        String host = null;
        if (Build.VERSION.SDK_INT < 16) {
            host = Proxy.getHost(context);
        } else if (Build.VERSION.SDK_INT >= 17) {
            host = Proxy.getDefaultHost();
        } else if (getProxyMethod != null) {
            try {
                java.net.Proxy proxy = (java.net.Proxy) getProxyMethod.invoke(null, context, url);
                // NO_PROXY, a direct connection, is treated as no proxy; reflection errors and
                // exceptions thrown inside getProxy leave host null.
                if (proxy != null && proxy != java.net.Proxy.NO_PROXY) {
                    // The address is cast to InetSocketAddress; getHostName may do a reverse DNS
                    // lookup when the address was built from an IP.
                    host = ((InetSocketAddress) proxy.address()).getHostName();
                }
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return host;
    }

    public static int getPort(Context context, String url) {
        int port = -1;
        if (Build.VERSION.SDK_INT < 16) {
            port = Proxy.getPort(context);
        } else if (Build.VERSION.SDK_INT >= 17) {
            port = Proxy.getDefaultPort();
        } else if (getProxyMethod != null) {
            try {
                java.net.Proxy proxy = null;
                // getHost and getPort each invoke getProxy, so a caller asking for both does two
                // lookups.
                Object[] params = new Object[] { context, url };
                proxy = (java.net.Proxy) getProxyMethod.invoke(null, params);
                if (proxy != null && proxy != java.net.Proxy.NO_PROXY) {
                    // As in getHost, a failing or absent lookup leaves the port at -1, which
                    // openConnection reads as no proxy.
                    port = ((InetSocketAddress) proxy.address()).getPort();
                }
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return port;
    }
}
