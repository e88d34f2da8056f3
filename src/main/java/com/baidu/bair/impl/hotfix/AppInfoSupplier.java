/*
 * Supplies report fields from a fixed AppSoftInfo and builds a fresh map on every call.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.AppSoftInfo;

import java.util.HashMap;

public final class AppInfoSupplier implements Reporter.ReportInfoSupplier {
	final ServiceCore owner;
	final AppSoftInfo appInfo;

	public AppInfoSupplier(ServiceCore owner, AppSoftInfo appInfo) {
		this.owner = owner;
		this.appInfo = appInfo;
	}

	/**
	 * Keys 100 to 103 carry the soft id, soft version, language and supply id, in that order. The
	 * values come straight from appInfo's getters.
	 */
	@Override
	public final  HashMap<Integer, String> getInfo() {
		HashMap<Integer, String> infoMap = new HashMap<Integer, String>();
		infoMap.put(Integer.valueOf(100), this.appInfo.getSoftid());
		infoMap.put(Integer.valueOf(101), this.appInfo.getSoftversion());
		infoMap.put(Integer.valueOf(102), this.appInfo.getAppLang());
		infoMap.put(Integer.valueOf(103), this.appInfo.getSupplyid());

		return infoMap;
	}
}
