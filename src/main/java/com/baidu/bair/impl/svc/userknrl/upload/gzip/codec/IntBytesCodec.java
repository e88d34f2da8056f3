/*
 * Converts between an int and four bytes in little-endian order; the two methods are inverses.
 */
package com.baidu.bair.impl.svc.userknrl.upload.gzip.codec;

public final class IntBytesCodec {
	/**
	 * int转换为byte[]（低位在前）
	 * @param res int值
	 * @return byte[]长度为4
	 */
	public static byte[] intToBytes(int res) {
		byte[] targets = new byte[4];
		// For example, 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
		targets[3] = (byte) (res >> 24 & 0xff);
		targets[2] = (byte) (res >> 16 & 0xff);
		targets[1] = (byte) (res >> 8 & 0xff);
		targets[0] = (byte) (res & 0xff);
		return targets;
	}

	/**
	 * 4字节byte[]转换为int（低位在前）
	 * @param target byte[]长度为4
	 * @return int值
	 */
	public static int bytesToInt(byte[] target) {
		// Masking with 0xff stops sign extension, so {(byte)0xff, 0, 0, 0} gives 255, not -1.
		return (0xff & target[0]) | (0xff & target[1]) << 8
				| (0xff & target[2]) << 16 | (0xff & target[3]) << 24;
	}

}
