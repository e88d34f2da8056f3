/*
 * Encrypts bytes with the RSA public key that KeyProvider supplies. The input is split into chunks
 * small enough for PKCS#1 padding, each chunk is encrypted separately, and the ciphertext blocks
 * are concatenated. encryptToBase64 then Base64-encodes the result.
 */
package com.baidu.mobstat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaEncryptor {
    /**
     * Any failure, including a bad key, is logged as a warning and turned into "".
     */
    public static String encryptToBase64(byte[] data) {
        try {
            return Base64Encoder.encode(encrypt(KeyProvider.getPublicKey(), data));
        } catch (Exception e) {
            LogUtil.warn(e);
        }
        return "";
    }

    /**
     * 公钥加密
     *
     * @param key 公钥
     * @param data 原文
     * @return 密文
     */
    public static byte[] encrypt(byte[] key, byte[] data) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        RSAKey publicKey = loadPublicKey(key);

        // 模长
        int keySize = publicKey.getModulus().bitLength();

        // 可模长输入(未加padding) = 模长/8 - 11
        int blockSize = (keySize + 1) / 8 - 11;

        // With a 1024-bit modulus, blockSize is 1025 / 8 - 11 = 117, so 300 input bytes become
        // chunks of 117, 117 and 66 bytes and produce three 128-byte ciphertext blocks.
        return doRsaCipher(Cipher.ENCRYPT_MODE, (Key) publicKey, blockSize, data);
    }

    static RSAKey loadPublicKey(byte[] key) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        // The key bytes must be an X.509-encoded public key; otherwise generatePublic throws
        // InvalidKeySpecException.
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
    }

    static byte[] doRsaCipher(int opmode, Key key, int blockSize, byte[] data) throws IOException,
            InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The same cipher serves every chunk, because doFinal resets it after each one.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(opmode, key);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Empty input skips the loop and yields an empty array.
        for (int off = 0; off < data.length; off += blockSize) {
            // Only the last chunk can be shorter than blockSize.
            int end = data.length - off;
            if (end > blockSize) {
                end = blockSize;
            }

            bos.write(cipher.doFinal(data, off, end));
        }

        return bos.toByteArray();
    }

}
