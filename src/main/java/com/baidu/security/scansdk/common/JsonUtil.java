package com.baidu.security.scansdk.common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-tolerant reads from server JSON.
 */
public class JsonUtil {
    public static Object getValByKey(String json, String key) {
        try {
            return new JSONObject(json).opt(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getJsonStr(JSONObject object, String key) {
        return object == null || !object.has(key) ? null : object.optString(key);
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }
}
