package com.baidu.bair.ext.base.misc.utils;

import android.content.Context;
import android.os.Process;

import com.baidu.bair.impl.system.ProcessUtils2;

/**
 * Process related utilities
 * 
 */
public class ProcessUtils {
	
	public static String getCurProcessName(Context context) {
		return ProcessUtils2.getProcessName(context, Process.myPid());
	}

	public static String getProcessNameByPid(Context context, int pid) {
		return ProcessUtils2.getProcessName(context, pid);
	}

	public static int getCurProcessId() {
		return Process.myPid();
	}
}
