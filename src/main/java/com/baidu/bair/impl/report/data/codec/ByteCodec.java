/*
 * Encrypts and decrypts frame payloads through CryptoUtil. encode turns the stream CryptoUtil
 * returns into a byte array, and gives null when no stream comes back.
 */
package com.baidu.bair.impl.report.data.codec;

import com.baidu.bair.impl.svc.userknrl.report.cache.CryptoUtil;

import java.io.ByteArrayOutputStream;

/**
 * Payload cipher of every RPC and report frame: the "bair" frame of CryptoUtil.
 */
public final class ByteCodec {
    public static byte[] encode(byte[] data) {
        ByteArrayOutputStream out = CryptoUtil.encrypt(data);
        return out == null ? null : out.toByteArray();
    }

    public static byte[] decode(byte[] data) {
        return CryptoUtil.decrypt(data);
    }
}
