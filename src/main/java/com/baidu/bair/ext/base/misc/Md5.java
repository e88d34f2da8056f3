/*
 * Thin public wrappers that pass string, byte array and file-path digests to Md5Utils and return
 * its result unchanged.
 */
package com.baidu.bair.ext.base.misc;

import com.baidu.bair.impl.common.Md5Utils;

/**
 * Public MD5 helpers; the work is done by Md5Utils.
 */
public final class Md5 {
    public static String md5s(String s) {
        return Md5Utils.stringMd5(s);
    }

    public static String md5s(byte[] b) {
        return Md5Utils.bytesMd5(b);
    }

    public static String md5sFile(String path) {
        return Md5Utils.fileMd5(path);
    }
}
