/*
 * Carries the outcome of an HTTP request to callbacks: a status code in what, an optional site
 * message, and the response bytes with the charset used to decode them.
 */
package com.baidu.bair.ext.svc.httpnetwork;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class HttpMessage {

    public final static String BYTES_CONTENTS_MARK = "byte contents";

    /**
     * After MSG_OTHER, every status code is a distinct power of two.
     */
    public final static int MSG_OTHER = 0;
    public final static int MSG_DONE = 1;
    public final static int MSG_MANUAL_CANCEL = 2;
    public final static int MSG_NETTYPE_NOACCESS = 4;
    public final static int MSG_TIMEOUT_ERROR = 8;
    public final static int MSG_NETINTERUPT_ERROR = 16;
    public final static int MSG_RESPONSE_ERROR = 32;
    public final static int MSG_LOCALIO_ERROR = 64;
    public final static int MSG_TIME_INVALID = 128;
    public final static int MSG_ADD_FAILED = 256;

    /**
     * 发送请求后，站点返回的状态说明
     */
    public String message;
    /**
     * 操作类型
     */
    public int what;
    /**
     * 字符串编码方式，默认为Default charset
     */
    public String charset = java.nio.charset.Charset.defaultCharset().name();
    /**
     * 返回的字节数据
     */
    public byte[] bytes;

    // 请求的tag
    public String taskTag = null;

    // 数据保存在内存还是本地文件，内部使用
    public boolean bToMem = false;

    public byte[] getBytes() {
	return bytes;
    }

    /**
     * 如果站点没有返回message，根据字符编码将bytes转换为字符串
     */
    public String getString() {
	// A message equal to BYTES_CONTENTS_MARK counts as absent, so the bytes are decoded instead.
	// An unsupported charset name falls back to the platform default, and with no bytes or no
	// charset a fixed error text is returned.
	String result;
	if (message != null && !message.equals(BYTES_CONTENTS_MARK)) {
	    result = this.message;
	} else if (bytes != null && charset != null) {
	    try {
		result = new String(bytes, charset);
	    } catch (UnsupportedEncodingException e) {
		result = new String(bytes);
	    }
	} else {
	    result = "Wrong bytes content";
	}
	return result;
    }

}
