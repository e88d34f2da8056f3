package com.baidu.ds.push.connection;

/**
 * Operation result codes exchanged across api & implementation
 */
public final class ResultCodes {
	
	/**
	 * 操作成功
	 */
	public static int RESULT_OK = 0x00000000;
	/**
	 * Returned when the input is rejected before anything is sent.
	 */
	public static int RESULT_ERROR_PARAM = 0x00010001;

	/**
	 * 未处于PUSHING推送状态
	 */
	public static int RESULT_NOT_PUSHING = 0x00010002;
	
	/**
	 * 消息无法投递
	 */
	public static int RESULT_SEND_FAILED = 0x00010003;
	
	/**
	 * 被中断
	 */
	public static int RESULT_INTERRUPTED = 0x00010004;
	
	/**
	 * Sits in its own 0x0009 range, apart from the 0x0001 operation codes.
	 */
	public static int RESULT_UNKNOWN_ERROR = 0x00090000;


}
