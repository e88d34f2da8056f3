/*
 * Reports a request outcome to a thread blocked in GzipPoster.postGzip. Each ending callback sets
 * the shared result slot under the shared lock and notifies it: true on completion, false on
 * cancel or failure. On completion with a body, the body is unpacked through ReportBuilder and
 * logged as text, and any error there is ignored.
 */
package com.baidu.bair.impl.svc.userknrl.upload.gzip.post;

import com.baidu.bair.ext.svc.httpnetwork.HttpMessage;
import com.baidu.bair.ext.svc.httpnetwork.ICallBack;
import com.baidu.bair.impl.report.data.ReportBuilder;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

final class PostCallback implements ICallBack {
	final Object lock;
	final boolean[] result;
	PostCallback(Object lock,boolean[] result) {
		super();
		this.lock = lock;
		this.result = result;
	}

	@Override
	public final void onStart() {

	}

	@Override
	public final void onCancel(HttpMessage msg) {

		synchronized (lock){
			result[0] = false;
			lock.notify();
		}

	}

	@Override
	public synchronized final void onFailure(HttpMessage msg) {

		synchronized (lock){
			result[0] = false;
			lock.notify();
		}

	}

	@Override
	public synchronized final void onComplete(HttpMessage msg) {
		synchronized (lock){
			result[0] = true;
			lock.notify();
			if (msg.bytes!=null){
				try{
					byte[] temp = ReportBuilder.unpackPayload(msg.getBytes());
					SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_Report_httppost",new String(temp));
				}catch (Exception e){

				}

			}
		}

	}
}
