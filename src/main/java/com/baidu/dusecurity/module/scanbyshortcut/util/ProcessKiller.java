/*
 * Looks up running processes through ActivityManager and kills the first one named
 * com.baidu.dusecurity.hydrogen. If no process has that name it only logs. ShortcutScanManager
 * calls it when a scan reports its total.
 */
package com.baidu.dusecurity.module.scanbyshortcut.util;

import android.app.ActivityManager;
import android.content.Context;

import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.List;

public final class ProcessKiller {

    public static void killAppProcess(final Context context) {
        ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo amPinfo : mRunningProcess) {
            if (amPinfo.processName.equals("com.baidu.dusecurity.hydrogen")) {
                new StringBuilder("process name ").append(amPinfo.processName);
                DebugLog.debug();
                new StringBuilder("process id ").append(amPinfo.pid);
                DebugLog.debug();
                // Only the first match is killed; the return skips the not-found log.
                android.os.Process.killProcess(amPinfo.pid);
                return;
            }
        }
        DebugLog.debug();
    }
}
