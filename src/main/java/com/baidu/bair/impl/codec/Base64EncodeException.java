/*
 * Declares a checked exception type that also carries four public, non-final static byte fields.
 */
package com.baidu.bair.impl.codec;

public final class Base64EncodeException extends Exception {

    public static byte keyByte1 = 0x46;
    public static byte keyByte2 = -106;
    public static byte keyByte3 = 0x36;
    public static byte keyByte4 = 0x57;

}
