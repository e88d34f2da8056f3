/*
 * Escapes each byte with the high bit set as '%' followed by lowercase hex, for example UTF-8 "é"
 * becomes "%c3%a9". Bytes come from the platform default charset, ASCII bytes, including '%', pass
 * through, and null or "" gives "".
 */
package com.baidu.bair.impl.system;

public final class NonAsciiEscaper {
	public static String escapeNonAscii(final String targetStr) {
		String destStr;
		if (targetStr == null || targetStr.equals("")) {
			destStr = "";
		} else {
			try {
				final StringBuffer stringBuffer = new StringBuffer();
				final byte[] bytes = targetStr.getBytes();
				for (final byte b : bytes) {
					if ((b & 0x80) != 0) {
						// non-ascii
						stringBuffer.append('%');
						stringBuffer.append(Integer
								.toHexString(((int) b) & 0xff));
					} else {
						stringBuffer.append((char) b);
					}
				}
				destStr = stringBuffer.toString();
			} catch (final Exception e) {
				e.printStackTrace();
				destStr = "";
			}
		}
		return destStr;
	}
}
