/*
 * Sends version-update debug and error messages to the framework log service under one fixed tag,
 * fetching the service on first use and caching it in a static field.
 */
package com.baidu.bair.impl.svc.versionupdate;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.log.ILogSvc;

public final class VersionUpdateLog {
	private static ILogSvc logService;

	public static void logDebug(String content) {
		if (logService == null) {
			logService = SvcFramework.getInstance().getLogService();
		}
		logService.d("Bair_VersionUpdate", content);
	}

	public static void logError(String content) {
		if (logService == null) {
			logService = SvcFramework.getInstance().getLogService();
		}
		logService.e("Bair_VersionUpdate", content);
	}
}
