/*
 * Process-wide crash recorder. init installs the singleton as the default uncaught-exception
 * handler once and remembers the handler it replaces, while addProductInfo and addCustomData fill
 * two insertion-ordered maps under the object's lock. When a thread dies, uncaughtException builds
 * a text report from those maps and the stack trace, writes it to a new file in the crash
 * directory, then passes the exception to the previous handler so the platform's own crash
 * handling still runs.
 */
package com.baidu.bair.ext.crash;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Crash catcher: an uncaught-exception handler that writes the stack trace, the product info and
 * the custom data to a file in the app's crash directory (dusecurity/crash on external storage,
 * else crash/ under the app's files), then hands the exception on to the previous handler.
 */
public final class ErrorReporter implements Thread.UncaughtExceptionHandler {
    private static final ErrorReporter instance = new ErrorReporter();

    /**
     * Both maps are read under the same lock in uncaughtException, so entries added from other
     * threads appear whole. A repeated key keeps its first position but takes the latest value.
     */
    private final Map<String, String> customData = new LinkedHashMap<String, String>();
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;
    private boolean debug;

    public static ErrorReporter getInstance() {
        return instance;
    }

    private ErrorReporter() {
    }

    public synchronized void init(Application app) {
        // A second init is ignored, so the handler is chained only once and never becomes its own
        // previous handler.
        if (context != null) {
            return;
        }
        context = app.getApplicationContext();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public synchronized void addCustomData(String key, String value) {
        customData.put(key, value);
    }

    public synchronized void addProductInfo(String softid, String version) {
        products.put(softid, version);
    }

    public void enableDebug(boolean enable) {
        debug = enable;
    }

    /** Directory the crash files are written to. */
    public File getCrashDir() {
        File dir = null;
        // External storage is tried first. If it is not mounted or the directory can't be created,
        // the app's internal files directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(new File(Environment.getExternalStorageDirectory(), "dusecurity"), "crash");
        }
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The report starts with the time and the thread name, then one line per product
            // ("product-<id>=<version>") and one per custom entry, then the stack trace.
            pw.println("time=" + System.currentTimeMillis());
            pw.println("thread=" + thread.getName());
            synchronized (this) {
                for (Map.Entry<String, String> e : products.entrySet()) {
                    pw.println("product-" + e.getKey() + "=" + e.getValue());
                }
                for (Map.Entry<String, String> e : customData.entrySet()) {
                    pw.println(e.getKey() + "=" + e.getValue());
                }
            }
            ex.printStackTrace(pw);
            pw.flush();
            // Each crash gets its own file, named by the current time in milliseconds.
            File file = new File(getCrashDir(), "crash_" + System.currentTimeMillis() + ".txt");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(sw.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (debug) {
                Log.e("ErrorReporter", sw.toString());
            }
        } catch (Throwable ignored) {
        }
        // Any failure while writing is swallowed so this call is still reached; without it the
        // crash would never reach the previous handler.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
