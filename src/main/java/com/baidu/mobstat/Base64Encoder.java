/*
 * Encodes a byte array as standard Base64 text with '=' padding and no line breaks. RsaEncryptor
 * uses it to turn ciphertext into a string.
 */
package com.baidu.mobstat;

import java.io.UnsupportedEncodingException;

public final class Base64Encoder {
    /**
     * Maps a 6-bit value from 0 to 63 to its Base64 character, so index 62 is '+' and index 63 is
     * '/'.
     */
    private static final byte[] base64Alphabet = {
    (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
            (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J',
            (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
            (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
            (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y',
            (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd',
            (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i',
            (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
            (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's',
            (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x',
            (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2',
            (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
            (byte) '8', (byte) '9', (byte) '+', (byte) '/'
    };

    public static String encode(byte[] data) throws UnsupportedEncodingException {

        // the new byte[] will be filled with base64 string.
        byte[] out = new byte[(int) ((double) data.length * 4 / 3) +
                (int) ((double) data.length * 4 / 3 / 76 + 3)];

        int i, index;
        // Each pass turns 3 bytes (24 bits) into four 6-bit indices, and the & 0xff masks keep
        // negative bytes from sign-extending. The loop stops when fewer than 3 bytes remain,
        // leaving i at the first leftover byte.
        for (i = 0, index = 0; i + 2 < data.length; i += 3) {
            out[index++] = base64Alphabet[(data[i] & 0xff) >> 2];
            out[index++] = base64Alphabet[((data[i] & 0x3) << 4) | ((data[i + 1] & 0xff) >> 4)];
            out[index++] = base64Alphabet[((data[i + 1] & 0xf) << 2) | ((data[i + 2] & 0xff) >> 6)];
            out[index++] = base64Alphabet[(data[i + 2] & 0x3f)];
        }

        // One leftover byte gives two characters plus "==", and two leftover bytes give three
        // characters plus "=". For the single byte 0x4D: 0x4D >> 2 = 19 gives 'T', and (0x4D & 3)
        // << 4 = 16 gives 'Q', so the result is "TQ==".
        switch (data.length % 3) {
            case 1:
                out[index++] = base64Alphabet[(data[i] & 0xff) >> 2];
                out[index++] = base64Alphabet[((data[i] & 0x3) << 4)];
                out[index++] = (byte) '=';
                out[index++] = (byte) '=';
                break;

            case 2:
                out[index++] = base64Alphabet[((data[i] & 0xff) >> 2)];
                out[index++] = base64Alphabet[((data[i] & 0x3) << 4) | ((data[i + 1] & 0xff) >> 4)];
                out[index++] = base64Alphabet[((data[i + 1] & 0xf) << 2)];
                out[index++] = (byte) '=';
                break;

            default:
                // do nothing
        }

        // Every byte written is ASCII, so the UTF-8 decode produces exactly one char per byte.
        return new String(out, 0, index, "utf-8");
    }
}
