/*
 * Fetches the framework log service on first use and writes every message under the tag BairApp,
 * at debug or error level.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.svc.log.ILogSvc;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

public final class Log {
	private static ILogSvc logger = null;

	public static void d(String message) {
		if (logger == null) {
			logger = SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc();
		}
		logger.d("BairApp", message);
	}

	public static void e(String message) {
		if (logger == null) {
			logger = SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc();
		}
		logger.e("BairApp", message);
	}
}
