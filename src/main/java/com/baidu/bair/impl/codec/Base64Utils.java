package com.baidu.bair.impl.codec;

import java.io.UnsupportedEncodingException;

/**
 * UTF-8 conversion helpers that pass null through instead of throwing.
 */
public final class Base64Utils {

    /**
     * Public and non-final, so any class can reassign these bytes at run time.
     */
    public static byte keyByte1 = 0x33;
    public static byte keyByte2 = 0x3;
    public static byte keyByte3 = 0x23;
    public static byte keyByte4 = 0x13;

    /**
     * Encodes the given String into a byte array using the UTF-8 charset.
     *
     * @param string
     *            the String to encode, may be null.
     * @return the encoded bytes, or null if string is null.
     * @throws IllegalStateException
     *             Thrown when the charset is missing.
     */
    public static byte[] getBytesUtf8(final String string) {
        // Returns null for null input. UTF-8 is always available on the platform, so the exception
        // path should not occur.
        return getBytes(string, "UTF-8");
    }

    /**
     * Calls {@link String#getBytes(String)}
     * @param string The string to encode (if null, return null).
     * @param charsetName The name of a supported {@link java.nio.charset.Charset charset}.
     * @return The encoded string.
     * @throws IllegalStateException
     *             Thrown when the charset is missing, which should be never according the the Java specification.
     */
    private static byte[] getBytes(final String string, final String charsetName) {
        // Null passes through as null, not as an exception.
        if (string == null) {
            return null;
        }
        try {
            return string.getBytes(charsetName);
        } catch (final UnsupportedEncodingException e) {
            // Turns the checked exception into an unchecked one so callers need no throws clause.
            throw newEncodingException(charsetName, e);
        }
    }

    private static IllegalStateException newEncodingException(final String charsetName,
            final UnsupportedEncodingException e) {
        // Only the cause's text goes into the message; the cause itself is not attached.
        return new IllegalStateException(charsetName + ": " + e);
    }

    /**
     * Calls {@link String#String(byte[], String)}
     * @param bytes The bytes to decode (if null, return null).
     * @param charsetName The name of a supported {@link java.nio.charset.Charset charset}.
     * @return A new string decoded from the specified array of bytes using the given charset, or null if bytes is null.
     * @throws IllegalStateException
     *             Thrown when the charset is missing, which should be never according the the Java specification.
     */
    private static String newString(final byte[] bytes, final String charsetName) {
        if (bytes == null) {
            return null;
        }
        try {
            // Malformed byte sequences are replaced by the replacement character, not rejected.
            return new String(bytes, charsetName);
        } catch (final UnsupportedEncodingException e) {
            throw newEncodingException(charsetName, e);
        }
    }

    /**
     * Constructs a new <code>String</code> by decoding the specified array of bytes using the UTF-8 charset.
     *
     * @param bytes
     *            The bytes to decode.
     * @return A new <code>String</code> decoded from the specified array of bytes using the UTF-8 charset, or null if bytes is null.
     * @throws IllegalStateException
     *             Thrown when the charset is missing, which should be never according the the Java specification.
     */
    public static String newStringUtf8(final byte[] bytes) {
        // Returns null for null input, the mirror of getBytesUtf8.
        return newString(bytes, "UTF-8");
    }

}
