/*
 * Appends formatted log lines to the file held in one shared FileSettings. tag sets the
 * process-wide base tag and returns those settings for configuration. debug may store a per-thread
 * suffix that the next print on that thread consumes, and error folds the throwable into the
 * message. print is synchronized on the instance and builds "<level>/<tag>[-suffix] message". It
 * then opens the file in append mode, writes the line and closes the file, sending failures to the
 * DebugLog printer.
 */
package com.baidu.xsecurity.common.util.logging;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileOutputStream;

public final class PrettyPrinter implements Printer {

    /**
     * Static, so a tag set through any instance applies to every instance.
     */
    private static String tag = "PRETTYLOGGER";
    private static final FileSettings settings = new FileSettings();
    /**
     * Holds a one-shot tag suffix per thread; debug sets it and print clears it.
     */
    private static final ThreadLocal localTag = new ThreadLocal();

    @Override
    public final Object tag(String tag) {
        // Whitespace-only tags are rejected; a null tag throws NullPointerException from trim.
        if (tag.trim().length() == 0)
            throw new IllegalStateException("tag may not be empty");
        this.tag = tag;
        return settings;
    }

    @Override
    public final void debug(String tagSuffix, String message, Object... args) {
        if (tagSuffix != null)
            localTag.set(tagSuffix);

        print(Log.DEBUG, message, args);
    }

    @Override
    public final void error(Throwable throwable, String message, Object... args) {
        // Example: message "load" with an IOException carrying "x" gives "load :
        // java.io.IOException: x"; a null message gives just the throwable's text.
        if (message != null)
            message = message + " : " + throwable.toString();
        if (message == null)
            message = throwable.toString();
        if (message == null)
            message = "No message/exception is set";

        print(Log.ERROR, message, args);
    }

    private synchronized void print(int logType, String message, Object... args) {
        if (settings.isUnlocked()) {
            String thisTag = (String) localTag.get();
            // Removing the suffix once read keeps it from sticking to later lines on a thread that
            // logs without one.
            if (thisTag != null) localTag.remove(); else thisTag = tag;
            String tmpMessage;
            // Formats only when args are given, so a message containing '%' and no args is written
            // unchanged.
            if (args.length != 0) tmpMessage = String.format(message, args); else tmpMessage = message;

            String thisTagSafe;
            // Example: tag "APP" with suffix "Net" gives "APP-Net"; an empty suffix, or one equal
            // to the tag, gives just "APP".
            if (!TextUtils.isEmpty(thisTag) && !TextUtils.equals(tag, thisTag)) thisTagSafe = tag + "-" + thisTag; else thisTagSafe = tag;
            String logString;
            switch (logType) {
                case Log.ASSERT:
                    logString = " A/" + thisTagSafe + " " + tmpMessage;
                    break;
                case Log.DEBUG:
                    logString = " D/" + thisTagSafe + " " + tmpMessage;
                    break;
                case Log.ERROR:
                    logString = " E/" + thisTagSafe + " " + tmpMessage;
                    break;
                case Log.INFO:
                    logString = " I/" + thisTagSafe + " " + tmpMessage;
                    break;
                case Log.VERBOSE:
                    logString = " V/" + thisTagSafe + " " + tmpMessage;
                    break;
                case Log.WARN:
                    logString = " W/" + thisTagSafe + " " + tmpMessage;
                    break;
                default:
                    logString = thisTagSafe + " " + tmpMessage;
                    break;
            }
            logString += "\n";

            try {
                // Append mode keeps earlier lines, and no file handle is held between calls;
                // getBytes uses the platform default charset.
                final FileOutputStream fos = new FileOutputStream(this.settings.file, true);
                fos.write(logString.getBytes());
                fos.close();
            } catch (Exception e) {
                // Write failures are reported through DebugLog's printer instead of being thrown
                // to the logging caller.
                DebugLog.getPrinter().error(e, e.toString());
            }
        }
    }
}
