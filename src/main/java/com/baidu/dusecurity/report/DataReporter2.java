/*
 * Logs an event key and label under the DataReport tag, then passes the context, key and label to
 * d.a.
 */
package com.baidu.dusecurity.report;

import android.content.Context;

import com.baidu.mobstat.d;
import com.baidu.xsecurity.common.util.log.DebugLog;

public final class DataReporter2 {
    public static String TAG = "DataReport";

    /***
     * 此接口只带一个event id和label
     */
    public static void reportEvent(Context context, String key, String label) {
        DebugLog.getInstance().log(TAG, "eventId:" + key + ",lable:" + label);
        d.a(context, key, label);
    }
}
