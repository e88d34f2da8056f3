/*
 * Process-list helpers built on ActivityManager.getRunningAppProcesses: one returns the raw list
 * and turns any exception into null, the other finds the calling process's name by matching its
 * pid.
 */
package com.baidu.xsecurity.common.util.app;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ProcessUtils2 {
    public static List getRunningProcesses(ActivityManager am) {
        List result = null;
        try {
            result = am.getRunningAppProcesses();
        } catch (Exception e) {
        }
        return result;
    }
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                // Only the entry whose pid equals this process's pid matches; null comes back when
                // the list is null or holds no such entry.
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
