/*
 * Process-wide logging service. Each call goes through one gate that reads the current runtime
 * from SvcFramework on every call, so changes to the enable flag or the level apply at once.
 */
package com.baidu.bair.impl.svc.userknrl.log.core;

import android.content.Context;
import android.util.Log;

import com.baidu.bair.ext.AppRuntime;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.log.ILogSvc;

/**
 * "svc:log": writes to android.util.Log when the runtime enables logging, at or above its level
 * (the android.util.Log priorities; 0 lets everything through).
 */
public final class LogService implements ILogSvc {
    private static final LogService instance = new LogService();

    public static LogService getInstance() {
        return instance;
    }

    private LogService() {
    }

    @Override
    public int Init(Context context) {
        return 0;
    }

    @Override
    public void UnInit() {
    }

    /**
     * Drops the message when there is no runtime, when logging is not exactly Boolean.TRUE (null
     * counts as off), or when the priority is below the level. Example: with level 4 (INFO), i, w
     * and e pass, while v (2) and d (3) are dropped.
     */
    private static void log(int priority, String tag, String msg) {
        AppRuntime runtime = SvcFramework.getInstance().getRuntime();
        if (runtime == null || !Boolean.TRUE.equals(runtime.getLogEnable()) || priority < runtime.getLogLevel()) {
            return;
        }
        // Log.println is used because a null message is swapped for "null" before the call.
        Log.println(priority, tag, msg == null ? "null" : msg);
    }

    @Override
    public void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }
}
