/*
 * A lazily created process-wide singleton. It holds the application context and checks the file
 * protection setting every time detect is called.
 */
package com.baidu.dusecurity.module.sdcarddetect;

import android.content.Context;
import android.content.Intent;

import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * Started with the scan engine's process: when file protection is on, it starts the service that
 * watches the Download folder of every external mount.
 */
public final class SdCardDetector {
    private static volatile SdCardDetector instance;

    private final Context context;

    private SdCardDetector(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SdCardDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (SdCardDetector.class) {
                if (instance == null) {
                    instance = new SdCardDetector(context);
                }
            }
        }
        return instance;
    }

    public final void detect() {
        // When protection is off, nothing is started, so a caller can invoke detect
        // unconditionally.
        if (!AppSettings.isFileProtectionCheck(context)) {
            DebugLog.debug();
            return;
        }
        // Starting a service that is already running does not create a second one; it only
        // delivers the intent again.
        context.startService(new Intent(context, SDCardFileObserverService.class));
    }
}
