/*
 * Returns the map given at construction, unchanged, so the report carries exactly the fields
 * ReportRequestListener received.
 */
package com.baidu.bair.impl.hotfix;

import java.util.HashMap;

final class MapInfoSupplier implements Reporter.ReportInfoSupplier {
	final ReportRequestListener listener;
	final HashMap info;

	MapInfoSupplier(ReportRequestListener listener, HashMap infoMap) {
		this.listener = listener;
		this.info = infoMap;
	}

	@Override
	public final HashMap getInfo() {
		return this.info;
	}
}
