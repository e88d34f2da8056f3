/*
 * One instance per process, created on first use with the application context. The constructor
 * starts a dedicated handler thread and registers a listener for removed packages, so both happen
 * exactly once. Work for added packages is wrapped in PackageAddedRunnable. Posting these
 * runnables to the handler runs the scans in order on that one thread, off the caller's thread.
 */
package com.baidu.dusecurity.module.protection.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.dusecurity.util.BroadcastReceiverManager;
import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * Install protection: scans of newly added packages run one after another on its own handler
 * thread; removed packages lose their dialog and notification.
 */
public final class ProtectionController {
    static String TAG = ProtectionController.class.getSimpleName();

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile ProtectionController instance;

    Context context;
    Handler handler;

    private ProtectionController(Context context) {
        // Keeping only the application context prevents the singleton from holding a shorter-lived
        // component.
        this.context = context.getApplicationContext();
        HandlerThread thread = new HandlerThread(TAG);
        // The thread must be started before getLooper is called, because the handler needs a live
        // looper.
        thread.start();
        handler = new Handler(thread.getLooper());
        BroadcastReceiverManager.getInstance(this.context).addListener(new PackageRemovedListener(this.context));
    }

    public static ProtectionController getInstance(Context context) {
        if (instance == null) {
            synchronized (ProtectionController.class) {
                if (instance == null) {
                    instance = new ProtectionController(context);
                }
            }
        }
        return instance;
    }

    final class PackageAddedRunnable implements Runnable {
        private final String pkg;

        PackageAddedRunnable(String pkg) {
            this.pkg = pkg;
        }

        @Override
        public void run() {
            DebugLog.debug();
            // The scanner object is not kept, so any effect comes from its constructor or from
            // work that the constructor starts.
            new AppRiskScanner(pkg, context);
        }
    }
}
