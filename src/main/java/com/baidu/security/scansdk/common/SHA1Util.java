/*
 * Helpers for turning bytes into lowercase hex, two characters per byte via the HEXDIGITS table,
 * plus a lookup of a package's signature key through the native AcsNative white-list call.
 */
package com.baidu.security.scansdk.common;

import com.baidu.security.acs.AcsNative;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {

    private final static String[] HEXDIGITS = {"0", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Calls through this method run one at a time; it returns the first key of the native result,
     * or an empty string when that result is null.
     */
    public synchronized static String getSigSHA1(AcsNative acs, String pkg){
        String [] arry = acs.acsGetApkWhiteListKeys(pkg);
        if(arry != null){
            return arry[0];
        }
        return "";
    }

    private static String getSHA1(byte[] content) {
        String sha1 = null;
        MessageDigest md = null;
        try {
            // The result stays null when the SHA1 algorithm is unavailable, because the exception
            // is only printed.
            md = java.security.MessageDigest.getInstance("SHA1");
            if(md != null){
                //compute sha1
                md.update(content);
                //get hex string
                sha1 = byteArrayToHexString(md.digest());
            }
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return sha1;
    }

    private static String byteToHexString(byte b) {
        // A Java byte is signed, so negatives are shifted into 0..255: byte -85 becomes 171, then
        // 171/16 = 10 and 171%16 = 11 give "ab".
        int n = b;
        if(n < 0){
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEXDIGITS[d1] + HEXDIGITS[d2];
    }

    public static String byteArrayToHexString(byte[] abyte) {
        String s = null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < abyte.length; i++) {
            sb.append(byteToHexString(abyte[i]));
        }
        s = sb.toString();
        return s;
    }
}
