package com.baidu.security.scansdk.common;

import com.baidu.bair.impl.common.Md5Utils;

import java.io.File;

/**
 * The scan SDK's name for bair's Md5Utils (lowercase hex).
 */
public class MD5Util {
    public static String getMD5(File file) {
        return Md5Utils.fileMd5(file.getAbsolutePath());
    }

    public static String getMD5(String text) {
        return Md5Utils.stringMd5(text);
    }

    public static String getMD5(byte[] bytes) {
        return Md5Utils.bytesMd5(bytes);
    }
}
