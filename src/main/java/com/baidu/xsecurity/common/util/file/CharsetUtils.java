package com.baidu.xsecurity.common.util.file;

import java.io.UnsupportedEncodingException;

/**
 * Decodes bytes, falling back to the platform charset.
 */
public final class CharsetUtils {
    public static String decode(byte[] bytes, int length, String charset) {
        try {
            return new String(bytes, 0, length, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes, 0, length);
        }
    }
}
