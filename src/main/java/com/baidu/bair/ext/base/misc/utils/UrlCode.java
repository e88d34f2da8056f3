package com.baidu.bair.ext.base.misc.utils;

import com.baidu.bair.impl.system.NonAsciiEscaper;

public class UrlCode {

	public static String urlEncode(String s) {
		return NonAsciiEscaper.escapeNonAscii(s);
	}
}
