package com.baidu.xsecurity.common.util.log;

import android.util.Log;

/**
 * The app's log hub. Callers build their message and call a level with no argument,
 * so a release build logs nothing; the other logger names of the code extend this class.
 */
public class DebugLog {
    private static final String TAG = "DuSecurity";
    private static final DebugLog instance = new DebugLog();

    protected DebugLog() {
    }

    public static DebugLog getInstance() {
        return instance;
    }

    public void log(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void debug() {
    }

    public static void d() {
    }

    public static void trace() {
    }

    public static void traceUpdate() {
    }

    public static void info() {
    }

    public static void log() {
    }

    public static void logDebug() {
    }

    public static void logInfo() {
    }

    public static void logDetail() {
    }

    public static void logVersion() {
    }

    public static void logEntry() {
    }

    public static void logExit() {
    }

    public static void logMessage() {
    }

    public static void verbose() {
    }

    public static void warn() {
    }

    public static void warning() {
    }

    public static void e() {
    }

    public static void error() {
    }

    public static void logError() {
    }

    public static void reportProxyError() {
    }

    public static void reportMissingNetworkInfo() {
    }

    public static void mark() {
    }

    public static void flush() {
    }
}
