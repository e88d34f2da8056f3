/*
 * Static logging helpers for the up/download module: each call fetches the framework's log service
 * on first use, caches it in a static field, and writes the message under one fixed tag at debug
 * or error level.
 */
package com.baidu.bair.impl.svc.download;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.log.ILogSvc;

/**
 * 
 * updown模块自定义的Logger,调用logService中的接口
 * 
 */
public final class DownloadLogger {
	
	private static ILogSvc logService;
	
	// 打印debug消息
	public static void debug(String msg){
		if(logService == null){
			logService = SvcFramework.getInstance().getLogService();
		}
		logService.d("Bair_UpDownload", msg);
	}
	
	// 打印error消息
	public static void error(String msg){
		if(logService == null){
			logService = SvcFramework.getInstance().getLogService();
		}
		logService.e("Bair_UpDownload", msg);
	}
}
