/*
 * Declares a checked exception type that also exposes four public, non-final static byte fields.
 */
package com.baidu.bair.impl.codec;

public final class Base64DecodeException extends Exception {

    public static byte keyByte1 = 0x23;
    public static byte keyByte2 = 0x13;
    public static byte keyByte3 = 0x3;
    public static byte keyByte4 = 0x23;

}
