/*
 * Maps the commons-codec Base64 method names onto the platform codec. Decoding uses DEFAULT flags,
 * and encoding gives a single line with no breaks (NO_WRAP).
 */
package com.baidu.bair.ext.base.misc.codec;

/**
 * Base64 in the commons-codec call form, done by android.util.Base64.
 */
public final class Base64 {
    public static byte[] decodeBase64(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }

    public static byte[] decodeBase64(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }

    public static String encodeBase64String(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
