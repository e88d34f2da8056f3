/*
 * Level-named logging helpers. Each public method does work only when ScanConfig.debugMode is on,
 * and then builds a "[tag] msg" string through getLogMsg; the overloads that take a Throwable
 * append its full stack trace text.
 */
package com.baidu.security.samplewanted.common;

import com.baidu.security.scansdk.config.ScanConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LoggerUtils {

	public final static String TAG = "avscan";

	public static void v(String tag, String msg) {
		if (ScanConfig.debugMode)
			LoggerUtils.getLogMsg(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (ScanConfig.debugMode) {
			LoggerUtils.getLogMsg(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (ScanConfig.debugMode) {
			LoggerUtils.getLogMsg(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (ScanConfig.debugMode) {
			LoggerUtils.getLogMsg(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable e) {
		if (ScanConfig.debugMode) {
			LoggerUtils.getLogMsg(tag, msg + " Exception: " + LoggerUtils.getExceptionMsg(e));
		}
	}

	public static void e(String tag, String msg) {
		if (ScanConfig.debugMode) {
			LoggerUtils.getLogMsg(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable e) {
		if (ScanConfig.debugMode) {
			LoggerUtils.getLogMsg(tag, msg + " Exception: " + LoggerUtils.getExceptionMsg(e));
		}
	}

	private static String getLogMsg(String tag, String msg) {
		// Tag "avscan" and msg "done" give "[avscan] done".
		return "[" + tag + "]" + " " + msg;
	}

	private static String getExceptionMsg(Throwable e) {
		// The trace goes into an in-memory buffer that starts at 1024 characters and grows as
		// needed; closing the PrintWriter flushes it into the StringWriter before it is read.
		StringWriter sw = new StringWriter(1024);
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}

}
