/*
 * Holds the runtime options an app gives the service framework at start: its context, log
 * switches, internal mode and self-protection flag, all plain mutable fields with defaults of
 * false or zero. Only the server address is not stored. getServiceUrl looks it up on each call,
 * first in the app's private preferences and then in the manifest meta-data, so a value written to
 * the preference wins from the next call on.
 */
package com.baidu.bair.ext;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Runtime options of the service framework. The server address is not held in code: it is the
 * preference "service_url" of "bair_settings", else the manifest meta-data "bair_service_url".
 */
public class AppRuntime {
    public static final String PREFS = "bair_settings";
    public static final String KEY_SERVICE_URL = "service_url";
    public static final String META_SERVICE_URL = "bair_service_url";

    private final Context context;
    /**
     * Boxed flags start as FALSE, so reading them before any setter runs gives false rather than
     * null.
     */
    private Boolean logEnable = Boolean.FALSE;
    private int logLevel;
    private int logType;
    private Boolean isInternalMode = Boolean.FALSE;
    private Boolean serviceSelfProtectedEnable = Boolean.FALSE;

    public AppRuntime(Context context) {
        this.context = context;
    }

    public Context getApplicationContext() {
        return context;
    }

    public Boolean getLogEnable() {
        return logEnable;
    }

    public void setLogEnable(Boolean logEnable) {
        this.logEnable = logEnable;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public Boolean getIsInternalMode() {
        return isInternalMode;
    }

    public void setIsInternalMode(Boolean internalMode) {
        this.isInternalMode = internalMode;
    }

    public Boolean getServiceSelfProtectedEnable() {
        return serviceSelfProtectedEnable;
    }

    public void setServiceSelfProtectedEnable(Boolean enable) {
        this.serviceSelfProtectedEnable = enable;
    }

    /**
     * Address of the framework's server, read from the app's settings each time.
     */
    public String getServiceUrl() {
        // Without a context neither store can be read, so the address is unknown.
        if (context == null) {
            return null;
        }
        String url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVICE_URL, null);
        // Only a missing preference falls back to the manifest meta-data; any stored value is
        // returned as it is.
        if (url == null) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle meta = ai.metaData;
                if (meta != null) {
                    url = meta.getString(META_SERVICE_URL);
                }
            } catch (Exception e) {
                url = null;
            }
        }
        return url;
    }
}
