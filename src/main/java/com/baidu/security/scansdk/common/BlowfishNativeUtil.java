package com.baidu.security.scansdk.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, PKCS5 padding) of the scan protocol, keyed by the UTF-8 bytes of the given key.
 * encrypt gives raw bytes, encryptByWrap Base64 text, decrypt reads Base64 text.
 */
public class BlowfishNativeUtil {
    private static byte[] crypt(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"));
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(String key, byte[] data) {
        try {
            return crypt(Cipher.ENCRYPT_MODE, key, data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] encryptByWrap(String key, byte[] data) {
        byte[] encrypted = encrypt(key, data);
        return encrypted == null ? new byte[0] : Base64.encode(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String key, byte[] data) {
        try {
            return new String(crypt(Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
