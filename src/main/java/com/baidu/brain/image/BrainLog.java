/*
 * Static helpers that send debug and error lines to the framework log service under the brainCache
 * tag, each prefixed with its module in brackets.
 */
package com.baidu.brain.image;

import com.baidu.bair.ext.svc.SvcFramework;

public final class BrainLog {
    public static void debug(String module, String message) {
        SvcFramework.getInstance().getLogService().d("brainCache", "[" + module + "] " + message);
    }

    public static void error(String module, String message) {
        SvcFramework.getInstance().getLogService().e("brainCache", "[" + module + "] " + message);
    }

    public static String format(String module, String message) {
        return "[" + module + "] " + message;
    }
}
