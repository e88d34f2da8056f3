/*
 * Static helpers for building a report request. They give a random UUID string as the message id,
 * the current time in whole seconds, an MD5 signature over those values, and the UTF-8 bytes of a
 * body.
 */
package com.baidu.security.scansdk.common;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class ReportUtil {

	public static String getMsgId(){
		UUID uuid = UUID.randomUUID();
		String msgId = uuid.toString();
		return msgId;
	}

	public static long getTimeStamp(){
		long tmpTime = System.currentTimeMillis() / 1000;
		return tmpTime;
	}

	public static String getSign(String msgId,String product, String vi,long tmpTime) throws UnsupportedEncodingException {

		StringBuilder stringBuilder = new StringBuilder();
		// Values are joined in this order with no separators, so msgId "a", time 1000, vi "v" and
		// product "p" give "a1000vp" before hashing; any other order gives a different digest.
		stringBuilder.append(msgId).append(tmpTime).append(vi).append(product);
		String sign = MD5Util.getMD5(stringBuilder.toString());
		return sign;
	}
	
	public static byte[] getPostData(String content) throws UnsupportedEncodingException{
		
		byte[] data = content.getBytes("utf-8");

		return data;
	}
}
