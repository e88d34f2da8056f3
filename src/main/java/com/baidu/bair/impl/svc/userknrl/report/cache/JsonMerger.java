/*
 * Accumulates report JSON strings, each shaped like a single key mapping to an array of objects,
 * into one JSONObject. Each merge stamps the current time in milliseconds as report_t on the first
 * object of the incoming array. It then either adopts the whole object when nothing is merged yet,
 * or folds that first entry into the existing array under the same key. Unparseable input is
 * printed and ignored.
 */
package com.baidu.bair.impl.svc.userknrl.report.cache;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMerger {

    JSONObject merged = new JSONObject();

    public final void merge(String jsonStr) {

        JSONObject jobj = null;
        try {
            jobj = new JSONObject(jsonStr);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (jobj != null) {

            // Only the first key returned by keys() is used, and only element 0 gets the
            // timestamp; later elements are left unchanged.
            Iterator<String> bKeys = jobj.keys();
            if (bKeys.hasNext()) {
                String commonKey = bKeys.next();
                JSONArray array = jobj.optJSONArray(commonKey);

                if (array != null && array.length() > 0) {
                    JSONObject bData = array.optJSONObject(0);
                    if (bData != null) {
                      try {
                          bData.put("report_t", (new Date()).getTime());
                      } catch (JSONException e) {
                          e.printStackTrace();
                      }
                    }
                }
            }

            // Example: with merged {"401":[a]}, merging {"401":[b,e]} appends only b, giving
            // {"401":[a,b]}, while merging {"402":[c,d]} adds that whole array under "402".
            if (merged.length() == 0) {
                merged = jobj;
            } else {
                Iterator<String> keys = jobj.keys();
                if (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray array = jobj.optJSONArray(key);

                    if (array != null && array.length() > 0) {
                        JSONObject aData = array.optJSONObject(0);

                        if (aData != null) {
                            Iterator<String> names = merged.keys();
                            while (names.hasNext()) {
                                String name = names.next();
                                if (name.equals(key)) {
                                    JSONArray mergedArray = merged.optJSONArray(name);
                                    if (mergedArray != null) {
                                        mergedArray.put(aData);
                                        return;
                                    }
                                }
                            }

                            try {
                                // A failure to add the new key is dropped without any trace.
                                merged.put(key, array);
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
