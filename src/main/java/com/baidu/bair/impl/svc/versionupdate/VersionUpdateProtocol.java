/*
 * Builds the JSON body for a version-update check: app info under "h", type 1 under "t", the
 * state, the last tid stored in ConfigManager for the product key, and the extra string under
 * "ex0". A JSONException is printed and the partly filled body is still returned.
 */
package com.baidu.bair.impl.svc.versionupdate;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.impl.svc.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionUpdateProtocol {
	public static byte[] makeRequestBody(String productIdentify, int state,
			String extrastr) {

		// Only states 1 and 2 are sent as given; any other value, such as 0 or 7, becomes 1.
		switch (state) {
		case 1:
		case 2:
			break;
		default:
			state = 1;
			break;
		}
		JSONObject body = new JSONObject();
		try {
			AppSoftInfo appinfo = SvcFramework.getInstance().getAppSoftInfo();
			JSONObject health = new JSONObject();
			health.put("id", Integer.parseInt(appinfo.getSoftid()));
			health.put("sid", appinfo.getSupplyid());
			health.put("ver", appinfo.getSoftversion());
			health.put("al", appinfo.getAppLang());
			body.put("h", health);
			body.put("t", 1); // 1就是版本升级
			body.put("s", state);
			int tid = ConfigManager.getInstance().getInt(productIdentify, 0);
			VersionUpdateLog.logDebug("make body tid:" + tid);
			body.put("tid", tid);
			body.put("ex0", extrastr);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return body.toString().getBytes();
	}
}
