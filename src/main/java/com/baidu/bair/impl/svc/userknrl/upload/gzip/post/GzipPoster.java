/*
 * Sends a byte array, unchanged, as the body of a request marked with a gzip Content-Encoding
 * header, and blocks the caller until PostCallback reports the outcome. The network service is
 * looked up once and cached in a static field: from ServiceFramework when the framework mode is 4,
 * from SvcFrameworkImpl otherwise.
 */
package com.baidu.bair.impl.svc.userknrl.upload.gzip.post;

import com.baidu.bair.ext.svc.httpnetwork.HttpRequest;
import com.baidu.bair.ext.svc.httpnetwork.IHttpNetworkSvc;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;
import com.baidu.bair.impl.svc.knrlspace.ServiceFramework;

public final class GzipPoster {
	private static IHttpNetworkSvc httpService;

	/**
	 * 请求服务器
	 * @param url 地址
	 * @param bytes 发送的数据
	 * @return 是否请求成功
	 */
	public static boolean postGzip(String url, byte[] bytes) throws java.io.IOException {
		final Object lock = new Object();
		// One-element array so the callback can store the outcome that this method reads after
		// waking.
		final boolean[] resultBuf = {false};

		boolean result = false;
		if(httpService == null){
			if(SvcFrameworkImpl.SvcFrameworkHolder.getInstance().mode == 4){
				httpService = ServiceFramework.InstanceHolder.get().getHttpNetworkSvc();
			}else{
				httpService = SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getHttpNetworkSvc();
			}
		}

		HttpRequest mHttpRequest = new HttpRequest();
		mHttpRequest.setUrl(url);
		mHttpRequest.setBytesBody(bytes);
		mHttpRequest.setExecutingNetType(4094);
		mHttpRequest.setCallBack(new PostCallback(lock,resultBuf));
		mHttpRequest.setHeader("Content-Encoding","gzip");
		try {
			// 等待回调通知结果
			synchronized (lock) {
				// Added under the lock so a callback that fires at once waits for the wait below.
				httpService.add(mHttpRequest);
				// Resumes once a callback notifies the same lock; an interrupt lands in the catch
				// and the method returns false.
				lock.wait();
			}
			result = resultBuf[0];
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return result;
	}
}
