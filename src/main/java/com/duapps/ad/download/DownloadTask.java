/*
 * Holds one download job whose public and package fields are copied from a parsed AdInfo. fromJson
 * turns the object's "data" member into that AdInfo and wraps it; it is the only way to build a
 * task, because the constructor is private.
 */
package com.duapps.ad.download;

import org.json.JSONException;
import org.json.JSONObject;

import com.duapps.ad.base.DownloadRecord;
import com.duapps.ad.entity.AdInfo;

public final class DownloadTask extends BaseTask {
    public String url;

    public long timestamp;

    private int type;

    private String parentUrl;

    public String pkg;

    public AdInfo info;

    int redirectCount;

    public int priority;

    public boolean notified;

    boolean redirected;

    DownloadRecord record;

    /**
     * notified, redirected and record are not set here, so they keep their Java defaults of false,
     * false and null.
     */
    private DownloadTask(AdInfo info) {
        super(info.source, info.tag);
        this.info = info;
        timestamp = info.timestamp;
        pkg = info.pkg;
        type = info.type;
        url = info.url;
        // The redirect handler reads redirectCount: it saves a resolved location to the record
        // store only when this count is above zero.
        redirectCount = info.redirectCount;
        parentUrl = info.parentUrl;
        priority = info.priority;
    }

    /**
     * getJSONObject throws JSONException when "data" is missing or is not an object, so no task is
     * built in that case.
     */
    public static DownloadTask fromJson(JSONObject o) throws JSONException {
        AdInfo ai = AdInfo.parse(o.getJSONObject("data"));
        DownloadTask task = new DownloadTask(ai);
        return task;
    }
}
