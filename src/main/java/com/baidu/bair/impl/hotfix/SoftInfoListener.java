/*
 * Converts stat info into a report field map and passes it to the callback of ServiceCore's
 * StatReporter.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.impl.svc.userknrl.stat.StatListener;
import com.baidu.bair.impl.svc.userknrl.stat.StatReporter;

import java.util.HashMap;

final class SoftInfoListener implements StatListener {
	final ServiceCore owner;

	SoftInfoListener(ServiceCore owner) {
		this.owner = owner;
	}

	@Override
	public final void onStat(StatReporter.StatInfo info) {
		StatReporter reporter = this.owner.cloudSender;

		// Does nothing when there is no callback or no info.
		if (reporter.callback != null && info != null) {
			HashMap infoMap = new HashMap();
			// Keys 100 to 103 are filled only when appInfo is set; in this map, 102 is the supply
			// id and 103 the language. Keys 104 to 109 are always present, with the duration as a
			// decimal string.
			if (info.appInfo != null) {
				infoMap.put(Integer.valueOf(100), info.appInfo.getSoftid());
				infoMap.put(Integer.valueOf(101), info.appInfo.getSoftversion());
				infoMap.put(Integer.valueOf(102), info.appInfo.getSupplyid());
				infoMap.put(Integer.valueOf(103), info.appInfo.getAppLang());
			}
			infoMap.put(Integer.valueOf(104), info.netType);
			infoMap.put(Integer.valueOf(105), info.carrier);
			infoMap.put(Integer.valueOf(106), info.screen);
			infoMap.put(Integer.valueOf(107), info.model);
			infoMap.put(Integer.valueOf(108), info.osVersion);
			infoMap.put(Integer.valueOf(109), String.valueOf(info.durationMs));

			reporter.callback.onInfo(infoMap);
		}
	}
}
