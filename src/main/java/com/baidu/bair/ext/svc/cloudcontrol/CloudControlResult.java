/*
 * Turns a JSON response object into an outcome code plus a new version, command id, transaction id
 * and a key-to-Value map of changed entries. The constructor runs the parse once and stores its
 * code in result. That code is one of the three RESULT constants or a negated nonzero server
 * error.
 */
package com.baidu.bair.ext.svc.cloudcontrol;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudControlResult {
    
    public int newversion=0;
    public int cmdid;
    public long tid;
    public Map values;

    public static final int VALUE_OP_UPDATE = 0;
    public static final int VALUE_OP_ADD = 1;
    public static final int VALUE_OP_DELETE = 2;

    public static class Value {
        public String k;
        public String v;
        public int op;
        
        public Value (String k,String v,int op) {
            this.k=k;
            this.v=v;
            this.op=op;
        }
    }
    
    public static final int RESULT_NO_NEW_VERSION = 0;
    public static final int RESULT_NEW_VERSION_VALID = 1;
    public static final int RESULT_FAILTURE = 2;

    public int result = 0;

    public CloudControlResult(JSONObject src) {
       result = parseFromResponse(src);
    }
    
    int parseFromResponse(JSONObject src) {

        try {
            // Fields "e" and "t" are read before any check, so cmdid is set even for error
            // responses; for example e=3 yields result -3.
            int iRet = src.getInt("e");
            cmdid=src.getInt("t");
            if (iRet != 0) {
                return (-iRet);
            }
            iRet = src.getInt("s");
            if (iRet == 0) {
                return RESULT_NO_NEW_VERSION;
            }	
            else {
                newversion=iRet;
            }
            tid=src.getLong("tid");
            // values stays null when parsing stops earlier. An empty "l" array returns
            // no-new-version even though newversion and tid are already set.
            values = new HashMap();
            
            JSONArray arrItems = src.getJSONArray("l");
            int itemCount = arrItems.length();
            if (itemCount <= 0) {
                return RESULT_NO_NEW_VERSION;
            }

            for (int i = 0; i < itemCount; i++) {
                JSONObject item = arrItems.getJSONObject(i);
                // A later item with the same "k" replaces the earlier one, and "h" becomes the op.
                values.put(item.getString("k"),new Value(item.getString("k"), item.getString("v"), item.getInt("h")));
            }
            
            return RESULT_NEW_VERSION_VALID;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return RESULT_FAILTURE;
        }
    }
    
    
    
}
