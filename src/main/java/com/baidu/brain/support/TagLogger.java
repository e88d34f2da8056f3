/*
 * Binds a fixed tag to the SvcFramework log service's d, i and e calls; the tag is public so
 * ViewCallback can log warnings under it.
 */
package com.baidu.brain.support;

import com.baidu.bair.ext.svc.SvcFramework;

public final class TagLogger {
	public String tag;

	public TagLogger(String tag) {
		this.tag = tag;
	}
		
	public final void debug(String message) {
		SvcFramework.getInstance().getLogService().d(tag, message);
	}
	
	public final void info(String message) {
		SvcFramework.getInstance().getLogService().i(tag, message);
	}
	
	public final void error(String message) {
		SvcFramework.getInstance().getLogService().e(tag, message);
	}
}
