package com.baidu.security.scansdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.bair.impl.common.Md5Utils;
import com.baidu.xsecurity.common.util.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;

/**
 * Shared flags and helpers of the scan SDK. The app key and secret come from the asset
 * av_network.cfg (keys appkey, appsecret), the same file that names the server.
 */
public class CommonConst {
    public static boolean DEBUG = false;
    public static boolean CANCEL = false;
    public static long CACHE_TIMEOUT = 24 * 3600000L;
    private static Properties config;

    private static synchronized String getConfig(Context context, String key) {
        if (config == null) {
            Properties properties = new Properties();
            try {
                InputStream is = context.getAssets().open("av_network.cfg");
                properties.load(is);
                is.close();
            } catch (Exception e) {
            }
            config = properties;
        }
        return config.getProperty(key, "");
    }

    public static String getAppKey(Context context) {
        return getConfig(context, "appkey");
    }

    public static String getAppSecret(Context context) {
        return getConfig(context, "appsecret");
    }

    /**
     * The APK hash the server knows a file by: the file's MD5, "" when it can't be read.
     */
    public static String readApk(String path) {
        return Md5Utils.fileMd5(path);
    }

    public static boolean isWifiAvailable(Context context) {
        return NetworkUtils.getNetworkType(context) == 1;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static String getSDKVersion(Context context) {
        return "avscan/5.3.1.0";
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPkgVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static JSONArray buildJSONArray(Context context, Collection<JSONObject> items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }
}
