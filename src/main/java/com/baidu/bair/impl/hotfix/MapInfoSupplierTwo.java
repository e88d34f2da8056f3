/*
 * Returns one stored task's map, unchanged, as the extra fields of the report PeriodicReporter
 * schedules for that task.
 */
package com.baidu.bair.impl.hotfix;

import java.util.HashMap;

final class MapInfoSupplierTwo implements Reporter.ReportInfoSupplier {
	final PeriodicReporter reporter;
	final HashMap info;

	MapInfoSupplierTwo(PeriodicReporter reporter, HashMap infoMap) {
		this.reporter = reporter; 
		this.info = infoMap;
	}

	@Override
	public final HashMap getInfo() {
		return this.info;
	}
}
