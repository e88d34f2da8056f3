package com.baidu.xsecurity.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context for the code that has no context at hand.
 */
public class AppContext {
    public static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    protected AppContext() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
