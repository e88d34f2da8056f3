/*
 * Lazily builds one shared AppPermissionManager on the first call with a non-null context and
 * returns it afterwards; a null context returns null.
 */
package com.baidu.dusecurity.module.permission.manager;

import android.content.Context;

public final class PermissionHelperProvider {
    private static AppPermissionManager instance = null;

    public static synchronized AppPermissionManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new AppPermissionManager(context);
        }
        return instance;
    }
}
