package com.baidu.bair.ext.base.misc.utils;

public class ValSerialize {

	public static byte[] intToBytes(int i) {
		byte[] bytes = new byte[4];
		// 由高位到低位
		bytes[3] = (byte) ((i >> 24) & 0xFF);
		bytes[2] = (byte) ((i >> 16) & 0xFF);
		bytes[1] = (byte) ((i >> 8) & 0xFF);
		bytes[0] = (byte) (i & 0xFF);
		return bytes;
	}

	public static int bytesToInt(byte[] bytes, int offset) {
		int ret = 0;
		ret = bytes[offset] & 0xFF;
		ret |= (bytes[offset + 1] << 8) & 0xFF00;
		ret |= (bytes[offset + 2] << 16) & 0xFF0000;
		ret |= (bytes[offset + 3] << 24) & 0xFF000000;
		return ret;
	}

	public static long bytesToLong(byte[] bytes, int offset) {
		long ret = 0;
		ret = bytes[offset] & 0xFF;
		ret |= ((long) bytes[offset + 1] << 8) & 0xFF00;
		ret |= ((long) bytes[offset + 2] << 16) & 0xFF0000;
		ret |= ((long) bytes[offset + 3] << 24) & 0xFF000000L;
		ret |= ((long) bytes[offset + 4] << 32) & 0xFF00000000L;
		ret |= ((long) bytes[offset + 5] << 40) & 0xFF0000000000L;
		ret |= ((long) bytes[offset + 6] << 48) & 0xFF000000000000L;
		ret |= ((long) bytes[offset + 7] << 56) & 0xFF00000000000000L;
		return ret;
	}

	public static byte[] longToBytes(long l) {
		byte[] bytes = new byte[8];
		bytes[7] = (byte) ((l >> 56) & 0xFF);
		bytes[6] = (byte) ((l >> 48) & 0xFF);
		bytes[5] = (byte) ((l >> 40) & 0xFF);
		bytes[4] = (byte) ((l >> 32) & 0xFF);
		bytes[3] = (byte) ((l >> 24) & 0xFF);
		bytes[2] = (byte) ((l >> 16) & 0xFF);
		bytes[1] = (byte) ((l >> 8) & 0xFF);
		bytes[0] = (byte) (l & 0xFF);
		return bytes;
	}

}
