/*
 * Plain data row of ConfigHolder's record table; findRecord fills its public fields.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.record;

/**
 * Saved state of a download that can be resumed: temp file, bytes already there, server time.
 */
public class DownloadRecord {
    public String url;
    public String path;
    public long size;
    public String etag;
    public long lastModified;
}
