package com.baidu.xsecurity.common.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One shared background thread for short work off the main thread.
 */
public final class BackgroundHandler {
    private static Handler handler;

    public static synchronized void post(Runnable runnable) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("BackgroundHandler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(runnable);
    }
}
