/*
 * Eagerly created singleton. Everything posted to its handler runs on the main thread, in posting
 * order.
 */
package com.baidu.dusecurity.processseshost;

import android.os.Handler;
import android.os.Looper;

/**
 * One main-thread handler shared by the process-host code, used to post delayed reconnects.
 */
final class HandlerHolder {
    private static final HandlerHolder instance = new HandlerHolder();

    /**
     * Bound to the main looper, so it can be created and used from any thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    private HandlerHolder() {
    }

    static HandlerHolder getInstance() {
        return instance;
    }
}
