/*
 * Routes every message through log, which writes it to the Android log under the fixed tag
 * "sdkstat" only when its level reaches logLevel. The throwable overloads append a stack trace.
 */
package com.baidu.mobstat;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public final class LogUtil {
    /**
     * A mutable global threshold whose default, VERBOSE, lets every level through. Setting it to
     * Log.WARN would drop debug output.
     */
    public static int logLevel = Log.VERBOSE;

    public static void debug(String message) {
        log(Log.DEBUG, message);
    }

    public static void debug(Throwable throwable) {
        log(Log.DEBUG, getStackTraceString(throwable));
    }

    public static void debug(String message, Throwable throwable) {
        log(Log.DEBUG, message + "\n" + getStackTraceString(throwable));
    }

    public static void warn(String message) {
        log(Log.WARN, message);
    }

    public static void warn(Throwable throwable) {
        log(Log.WARN, getStackTraceString(throwable));
    }

    public static void warn(String message, Throwable throwable) {
        log(Log.WARN, message + "\n" + getStackTraceString(throwable));
    }

    public static void error(String message) {
        log(Log.ERROR, message);
    }

    public static void error(Throwable throwable) {
        log(Log.ERROR, getStackTraceString(throwable));
    }

    public static void error(String message, Throwable throwable) {
        log(Log.ERROR, message + "\n" + getStackTraceString(throwable));
    }

    /**
     * Walks the cause chain and returns "" if any cause is an UnknownHostException, so only the
     * message text is logged in that case. A null throwable also gives "".
     */
    private static String getStackTraceString(Throwable throwable) {
        if (throwable != null) {
            Throwable curr = throwable;
            while (curr != null) {
                if (curr instanceof UnknownHostException) {
                    return "";
                }
                curr = curr.getCause();
            }
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            return sw.toString();
        }
        return "";
    }

    private static void log(int level, String message) {
        // Android log levels ascend, so with logLevel at WARN (5) a DEBUG (3) message is dropped.
        boolean visible = level >= logLevel;
        if (visible) {
            Log.println(level, "sdkstat", message);
        }
    }
}
