/*
 * Finds a process name by scanning ActivityManager's running app processes for a matching pid. It
 * returns the first match's name, or null when no listed process has that pid.
 */
package com.baidu.bair.impl.system;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ProcessUtils2 {
	/**
	 * Get process name by pid.
	 * 
	 * @param ctx
	 * @param pid
	 * @return
	 */
	public static String getProcessName(final Context ctx, final int pid) {
		String procName = null;
		final ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> procInfos = am
				.getRunningAppProcesses();
		for (final ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
			if (procInfo.pid == pid) {
				procName = procInfo.processName;
				break;
			}
		}
		return procName;
	}
}
