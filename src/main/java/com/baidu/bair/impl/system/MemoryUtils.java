package com.baidu.bair.impl.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.bair.impl.system.NumberParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public final class MemoryUtils {
	/**
	 * Get total PSS of a single process.
	 * 
	 * @param am
	 * @param pid
	 * @return
	 */
	public static int getProcessPss(final ActivityManager am, final int pid) {
		// getProcessMemoryInfo takes an array, so a one-element array gives exactly one result,
		// read at index 0.
		final int[] pids = new int[] { pid };
		final Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
		return infos[0].getTotalPss();
	}

	/**
	 * just like above, see
	 * {@link MemoryUtils#getProcessPss(ActivityManager, int)}
	 * 
	 * @param am
	 * @param pids
	 * @return
	 */
	public static int[] getProcessPssArray(final ActivityManager am,
			final int[] pids) {
		final int[] returnPss;
		final Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
		// A null or empty result yields an empty array, so callers never get null here.
		if (infos != null && infos.length != 0) {
			returnPss = new int[infos.length];
			for (int i = 0; i < infos.length; i++) {
				returnPss[i] = infos[i].getTotalPss();
			}
		} else {
			returnPss = new int[0];
		}
		return returnPss;
	}

	/**
	 * Get package name of current input method.
	 * 
	 * First get the default input method id and then use it to find list of
	 * InputMethodInfo. Compare each list node with the specified id then get
	 * the package name from the right node.
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getCurrentInputMethodPackage(final Context ctx) {
		// Stays empty when no enabled input method matches the default id or when any step throws.
		String packageNamePatch = "";
		// get current input method
		try {
			final String defaultImeId = Settings.Secure.getString(
					ctx.getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD);
			final InputMethodManager im = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			final List<InputMethodInfo> list = im.getEnabledInputMethodList();
			final int size = list.size();
			for (int i = 0; i < size; ++i) {
				final InputMethodInfo tempImInfo = list.get(i);
				// If the default id setting is null, equals is false for every entry and the empty
				// string is returned.
				if (tempImInfo.getId().equals(defaultImeId)) {
					packageNamePatch = tempImInfo.getPackageName();
					break;
				}
			}
		} catch (Exception e) {
			;
		}
		return packageNamePatch;
	}

	public static int[] getMemInfo() {
		int freemem = 0;
		int totalmem = 0;
		BufferedReader bufferedReader = null;
		int getInfoCount = 0;
		try {
			// Lines look like "MemTotal:  2048000 kB", so the values are in kB. Free memory is
			// MemFree plus every line matching "Cached". Example: MemFree 100000 plus Cached 50000
			// gives 150000.
			bufferedReader = new BufferedReader(new FileReader(
					"/proc/meminfo"));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				if (line.contains("MemTotal")) {
					totalmem = NumberParser.parseFirstInt(
							line, 0);
					++getInfoCount;
				} else if (line.contains("MemFree")) {
					++getInfoCount;
					freemem += NumberParser.parseFirstInt(
							line, 0);
				} else if (line.contains("Cached")) {
					++getInfoCount;
					freemem += NumberParser.parseFirstInt(
							line, 0);
				}

				// break loop when we get all three values
				if (getInfoCount == 3) {
					break;
				}
			}

			// If either value is not positive, both are reset. Callers then see {0, 0} rather than
			// a half-filled pair.
			if (freemem <= 0 || totalmem <= 0) {
				// guard against abnormal situation
				freemem = 0;
				totalmem = 0;
			}
		} catch (Exception e) {
			freemem = 0;
			totalmem = 0;
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException ioe) {
				// now, we can do nothing
			}
		}
		// Order is {free, total}, both in kB, or {0, 0} on any failure.
		return new int[] { freemem, totalmem };

	}

	public static int getLowMemoryKillerMinFree() {
		int minFree = 0;
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(
					"/sys/module/lowmemorykiller/parameters/minfree"));

			// Try to read the last column of lowmemorykiller
			final String minFreeLineStr = bufferedReader.readLine();
			if (minFreeLineStr != null) {
				final String[] minFreeStrs = minFreeLineStr.split(",");
				if (minFreeStrs != null && minFreeStrs.length > 0) {
					minFree = NumberParser
							.parseIntOrDefault(minFreeStrs[minFreeStrs.length - 1], 0);
				}
			}

		} catch (FileNotFoundException fileNotFoundE) {
			minFree = 0;
		} catch (IOException ioe) {
			minFree = 0;
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException ioe) {
				// now, there is nothing to do
			}
		}
		return minFree;
	}
}
