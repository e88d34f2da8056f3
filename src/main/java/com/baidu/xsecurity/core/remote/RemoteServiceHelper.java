/*
 * Stores the given context in AppContext only when none is there yet, so the first connection's
 * context stays for the whole process.
 */
package com.baidu.xsecurity.core.remote;

import android.content.Context;

import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * Called once the main-process service is bound, so code in the calling process has the
 * application context from then on.
 */
public final class RemoteServiceHelper {
    private RemoteServiceHelper() {
    }

    public static void onServiceConnected(Context context) {
        DebugLog.debug();
        if (AppContext.context == null) {
            AppContext.init(context);
        }
    }
}
