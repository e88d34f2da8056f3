/*
 * Turns each info map from the stat reporter into an event 3 report. With no delay or period set,
 * it runs at once on the executor with the default flags.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.impl.svc.userknrl.stat.InfoCallback;

import java.util.HashMap;

final class ReportRequestListener implements InfoCallback {
	final ServiceCore owner;

	ReportRequestListener(ServiceCore owner) {
		this.owner = owner;
	}

	@Override
	public final void onInfo(HashMap infoMap)
	{
		Reporter.ReportOptions options;
		options = new Reporter.ReportOptions();
		options.supplier = new MapInfoSupplier(this, infoMap);
		options.event = 3;

		this.owner.reporter.schedule(options);
	}
}
