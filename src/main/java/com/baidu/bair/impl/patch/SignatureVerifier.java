/*
 * Checks a Base64 SHA1withRSA signature over a string against a Base64 X.509 public key. Any
 * failure, including a malformed key, bad Base64 or unsupported algorithm, is printed and reported
 * as false rather than thrown.
 */
package com.baidu.bair.impl.patch;

import com.baidu.bair.ext.base.misc.codec.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 使用RSA公钥校验SHA1WithRSA签名
 */

public final class SignatureVerifier {

    /**
     * @param s 被签名的内容
     * @param sign Base64编码的签名
     * @param pk Base64编码的公钥
     * @return 签名有效返回true，否则返回false
     */
    public static boolean verify(String s, String sign, String pk) {
        boolean result = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyBytes = Base64.decodeBase64(pk);
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature signet = Signature.getInstance("SHA1WithRSA");
            signet.initVerify(key);
            // getBytes uses the platform default charset, so the signer must encode the message
            // the same way.
            signet.update(s.getBytes());
            result = signet.verify(Base64.decodeBase64(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
