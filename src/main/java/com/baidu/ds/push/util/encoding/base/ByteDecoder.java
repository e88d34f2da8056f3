/*
 * Converts bytes to a String in a named charset. It passes null through and rethrows an unknown
 * charset name as an unchecked IllegalStateException.
 */
package com.baidu.ds.push.util.encoding.base;

import java.io.UnsupportedEncodingException;

/**
 * Byte decoder
  *
 */
public final class ByteDecoder {
    
    /**
     * @param bytes
     * @param charsetName
     *
     */
    public static String newString(byte[] bytes, String charsetName) {
        try {
            return bytes == null ? null : new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(charsetName + ": " + e);
        }
    }

}
