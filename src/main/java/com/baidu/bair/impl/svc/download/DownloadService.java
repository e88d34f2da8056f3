/*
 * Service-framework entry point for up/download. Each API call checks its arguments and forwards
 * to the shared DownloadManager, while Init and UnInit keep a reference count on that manager. The
 * first Init fetches the network service, and the UnInit that brings the count to zero drops it
 * and clears every registered task. Calls must therefore fall between an Init and its matching
 * UnInit.
 */
package com.baidu.bair.impl.svc.download;

import android.content.Context;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.updownload.IUpDownloadCallBack;
import com.baidu.bair.ext.svc.updownload.IUpDownloadSvc;
import com.baidu.bair.ext.svc.updownload.UpDownloadControl;
import com.baidu.bair.ext.svc.updownload.UpDownloadTaskInfo;
import com.baidu.bair.impl.common.ArgChecker;

import java.util.List;

/**
 * 
 * 服务类，负责API回调转接到后台和后台的初始化工作
 * 
 */
public final class DownloadService implements IUpDownloadSvc{

	/***************************************************
	 * Service framework callback method implementation ************
	 **************************************************/

	private Context context;

	@Override
	public final String upDownLoad(String url,String path,
			UpDownloadControl control,IUpDownloadCallBack callback){
		ArgChecker.checkNotNull(url);
		ArgChecker.checkNotNull(path);
		ArgChecker.checkNotNull(control);
		// The net type is checked here because addTask passes it straight to the request without
		// checking it.
		ArgChecker.checkNotNull(control.getNetType());
		return DownloadManager.getInstance(context).addTask
									(url, path, control, callback);
	}

	@Override
	public final boolean cancel(String flag){
		ArgChecker.checkNotNull(flag);
		return DownloadManager.getInstance(context).cancelTask(flag);
	}

	@Override
	public final UpDownloadTaskInfo getTaskInfo(String flag){
		ArgChecker.checkNotNull(flag);
		return DownloadManager.getInstance(context).getTaskInfo(flag);
	}

	@Override
	public final List getTaskInfo(){
		return DownloadManager.getInstance(context).getAllTaskInfos();
	}

	@Override
	public final int Init(Context context){
		this.context = context;
		// 获取本个service的引用计数，进行初始化底层的管理，并获取相关service
		DownloadManager instance = DownloadManager.getInstance(this.context);

		// Only the call that moves the count from 0 to 1 fetches the HTTP service; later Init
		// calls just increment the count.
		if(instance.refCount.getAndIncrement() == 0){
			if(instance.httpService == null){
				instance.httpService = SvcFramework.getInstance()
						.getHttpService();
			}
		}
		return 0;
	}

	@Override
	public final void UnInit(){
		DownloadManager instance = DownloadManager.getInstance(this.context);
		long tmp = instance.refCount.decrementAndGet();
		// At zero the manager forgets its HTTP service and all tracked tasks; the clear itself
		// does not cancel requests or call user callbacks.
		if(tmp == 0){
			instance.httpService = null;
			instance.tasks.clear();
		}
	}
}
