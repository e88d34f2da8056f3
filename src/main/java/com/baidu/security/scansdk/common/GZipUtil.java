package com.baidu.security.scansdk.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The protocol's name for ZipUtil's in-memory gzip.
 */
public class GZipUtil {
    public static byte[] compress(byte[] data) throws IOException {
        return ZipUtil.gZipData(data);
    }

    public static byte[] decompress(byte[] data) {
        return ZipUtil.unGZipData(new ByteArrayInputStream(data));
    }
}
