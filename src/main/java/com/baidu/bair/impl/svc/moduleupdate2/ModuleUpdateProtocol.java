/*
 * Builds the JSON body for a module-update request and parses the server's JSON reply into
 * ModuleInfo entries keyed by file id. The two calls share state through ConfigManager:
 * parseResponse saves the reply's "tid" under the product identifier, and makeRequestBody reads it
 * back into the next request. Parsed entries are merged into a map the caller owns, and the
 * highest block version seen is returned through ModuleUpdateResult.
 */
package com.baidu.bair.impl.svc.moduleupdate2;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.base.misc.codec.Base64;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.impl.svc.config.ConfigManager;
import com.baidu.bair.impl.svc.userknrl.stat.StatReporter.StatInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ModuleUpdateProtocol {

	public final static class ModuleUpdateResult {
		// highest version among the returned entries
		int version;
	}

	/**
	 * Returns 1 when the JSON is malformed or lacks a required field, 3 when "e" is nonzero, 4
	 * when "s" is zero, 5 when "h" is empty or a URL fails to decode, and 2 once every entry is
	 * parsed. result.version is written only on the path that returns 2.
	 */
	public static int parseResponse(String productIdentify, String repsonse,
			ModuleUpdateResult result, HashMap map, StatInfo stat) {

		try {
			JSONObject res = new JSONObject(repsonse).getJSONObject("r");

			if (res.getInt("e") != 0) {
				return 3;
			}

			if (res.getInt("s") == 0) {
				return 4;
			}

			int tid = res.getInt("tid");
			ModuleUpdateLog.debug("protocol parser,tid:" + tid);
			stat.tid = Integer.toString(tid);
			stat.checkTime = Long.toString(System.currentTimeMillis());
			// The tid is saved before any entry is read, so a later return of 1 or 5 still leaves
			// it stored for the next request.
			ConfigManager.getInstance().setInt(productIdentify, tid);
			JSONArray hArray = res.getJSONArray("h");
			int hlen = hArray.length();
			int curversion = 0;

			if (hlen <= 0) {
				return 5;
			}

			for (int hp = 0; hp < hlen; hp++) {
				JSONObject hObj = hArray.getJSONObject(hp);
				int version = hObj.getInt("v");
				// Tracks the largest block version; for example, blocks with versions 3, 7 and 5
				// leave curversion at 7.
				curversion = version > curversion ? version : curversion;
				JSONArray cArray = hObj.getJSONArray("c");
				int clen = cArray.length();
				for (int cp = 0; cp < clen; cp++) {
					JSONObject cObj = cArray.getJSONObject(cp);
					int fileid = cObj.getInt("f");
					// If the map already holds this file id with a higher version than this
					// block's, that entry is kept; with an equal or lower version, the entry built
					// below replaces it through put.
					if (map.containsKey(fileid)) {
						ModuleInfo fdo = (ModuleInfo) map
								.get(fileid);
						if (version < fdo.version) {
							continue;
						}
						map.remove(fdo);
					}

					String url = null;
					try {
						url = URLDecoder.decode(cObj.getString("u"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						ModuleUpdateLog.error("response parser,response url: "
								+ cObj.getString("u") + ",decode error,"
								+ e.getMessage());
						return 5;
					}

					// The name is left empty, and "t" is Base64-decoded into a String using the
					// platform default charset.
					ModuleInfo fdo = new ModuleInfo(
							version, fileid, "", cObj.getString("v"),
							cObj.getInt("sz"), cObj.getInt("ut"),
							cObj.getString("h"), new String(
									Base64.decodeBase64(cObj.getString("t")
											.getBytes())), url,
							cObj.getInt("nt"), cObj.getInt("et"),
							cObj.getInt("d"));
					map.put(fileid, fdo);
				}
			}

			result.version = curversion;

		} catch (JSONException e) {
			e.printStackTrace();
			return 1;
		}

		return 2;
	}

	/**
	 * A JSONException is printed and the partly filled body is still returned; a non-numeric soft
	 * id makes parseInt throw NumberFormatException to the caller.
	 */
	public static byte[] makeRequestBody(String productIdentify, int state,
			String extrastr) {

		JSONObject body = new JSONObject();
		try {
			AppSoftInfo appinfo = SvcFramework.getInstance().getAppSoftInfo();
			JSONObject health = new JSONObject();
			health.put("id", Integer.parseInt(appinfo.getSoftid()));
			health.put("sid", appinfo.getSupplyid());
			health.put("ver", appinfo.getSoftversion());
			health.put("al", appinfo.getAppLang());
			body.put("h", health);
			body.put("t", 0); // 0就是模块升级
			body.put("s", state);
			// Falls back to 0 until parseResponse has stored a tid for this product identifier.
			int tid = ConfigManager.getInstance().getInt(productIdentify, 0);
			ModuleUpdateLog.debug("make body tid:" + tid);
			body.put("tid", tid);
			body.put("ex0", extrastr);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return body.toString().getBytes();
	}
}
