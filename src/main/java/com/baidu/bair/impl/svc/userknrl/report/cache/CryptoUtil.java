/*
 * Wraps a byte payload in a versioned, AES-encrypted container and unwraps it again. encrypt
 * writes the magic bytes 'b','a','i','r', a version field of 1, the encrypted body's length and
 * bytes, then the length and bytes of the encrypted MD5 string of that encrypted body. decrypt
 * reads the same fields in the same order. Both methods use one fixed key with
 * AES/ECB/PKCS5Padding, and both return null instead of throwing when a crypto step fails.
 */
package com.baidu.bair.impl.svc.userknrl.report.cache;

import com.baidu.bair.ext.base.misc.Md5;
import com.baidu.bair.impl.svc.userknrl.upload.gzip.codec.IntBytesCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    public static ByteArrayOutputStream encrypt(byte[] plain) {
        try {
            int version = 1;
            byte[] bver = IntBytesCodec.intToBytes(version);
            byte[] pass = "AES_KEY_16_BYTES".getBytes();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec seckey = new SecretKeySpec(pass, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, seckey);
            // PKCS5 padding always adds 1 to 16 bytes, so a 10-byte input gives a 16-byte body and
            // a 16-byte input gives 32.
            byte[] ebody = cipher.doFinal(plain);
            byte[] ebodylen = IntBytesCodec.intToBytes(ebody.length);
            // The same cipher is reused: doFinal resets it to its initialised state, so this
            // second call encrypts the digest independently of the body.
            byte[] emd5 = cipher.doFinal(Md5.md5s(ebody).getBytes());
            byte[] emd5len = IntBytesCodec.intToBytes(emd5.length);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                // For a 10-byte input the layout is 4 magic bytes, the version field, a length
                // field holding 16, the 16 body bytes, the digest length field and the encrypted
                // digest.
                output.write('b');
                output.write('a');
                output.write('i');
                output.write('r');

                output.write(bver);
                output.write(ebodylen);
                output.write(ebody);
                output.write(emd5len);
                output.write(emd5);

                return output;
            } catch (IOException e) {
                // Whatever has been written so far is returned if a write reports an IOException.
                e.printStackTrace();
                return output;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // Reached only when cipher setup or a doFinal call failed, so callers must handle null.
        return null;
    }

    /**
     * Each field is checked in order. Any short read, wrong magic, version other than 1,
     * non-positive length or digest mismatch leaves value null, so null covers both corrupt input
     * and crypto failure.
     */
    public static byte[] decrypt(byte[] encrypt) {
        byte[] value = null;
        try {
            ByteArrayInputStream istream = new ByteArrayInputStream(encrypt);
            int len = -1;
            byte[] buf = new byte[4];
            byte[] prefix = { 'b', 'a', 'i', 'r' };
            // ByteArrayInputStream.read returns -1 at the end and fewer bytes when the data is
            // short, so comparing len with the requested size rejects truncated input.
            len = istream.read(buf, 0, 4);
            if (len == 4 && buf[0] == prefix[0] && buf[1] == prefix[1] && buf[2] == prefix[2]
                && buf[3] == prefix[3]) {
                byte[] vBuf = new byte[4];
                len = istream.read(vBuf, 0, 4);
                if (len == 4) {
                    int version = IntBytesCodec.bytesToInt(vBuf);
                    if (version >= 0 && version == 1) {
                        byte[] bodylenBuf = new byte[4];
                        len = istream.read(bodylenBuf, 0, 4);
                        if (len == 4) {
                            int bodylen = IntBytesCodec.bytesToInt(bodylenBuf);
                            if (bodylen > 0) {
                                byte[] ebody = new byte[bodylen];
                                len = istream.read(ebody, 0, bodylen);
                                if (len == bodylen) {
                                    byte[] emd5lenBuf = new byte[4];
                                    len = istream.read(emd5lenBuf, 0, 4);
                                    if (len == 4) {
                                        int emd5Len = IntBytesCodec.bytesToInt(emd5lenBuf);
                                        if (emd5Len > 0) {
                                            byte[] emd5Buf = new byte[emd5Len];
                                            len = istream.read(emd5Buf, 0, emd5Len);
                                            if (len == emd5Len) {
                                                byte[] pass = "AES_KEY_16_BYTES".getBytes();
                                                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                                                SecretKeySpec seckey = new SecretKeySpec(pass, "AES");
                                                cipher.init(Cipher.DECRYPT_MODE, seckey);
                                                // The digest is decrypted first and compared with a
                                                // fresh MD5 of the still-encrypted body, so the body
                                                // is decrypted only when that digest matches.
                                                byte[] result = cipher.doFinal(emd5Buf);
                                                String md5Str = new String(result);
                                                String md5 = Md5.md5s(ebody);
                                                if (md5.equals(md5Str)) {
                                                    // Decrypting the body can still fail with a padding
                                                    // error; that is caught below and leaves value null.
                                                    value = cipher.doFinal(ebody);
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return value;
    }

}
