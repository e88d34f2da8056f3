/*
 * Service-framework entry that creates version updaters. Init only stores the context, and UnInit
 * does nothing. Each getVersionUpdater call builds a new VersionUpdater wired to the framework's
 * RPC and up/download services and to the caller's callback.
 */
package com.baidu.bair.impl.svc.versionupdate;

import android.content.Context;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.update.versionupdater.IVersionUpdateCallBack;
import com.baidu.bair.ext.svc.update.versionupdater.IVersionUpdateSvc;
import com.baidu.bair.ext.svc.update.versionupdater.IVersionUpdater;
import com.baidu.bair.impl.common.ArgChecker;

public final class VersionUpdateService implements IVersionUpdateSvc{
	
	private Context context;
	
	@Override
	public final int Init(Context context) {
		this.context = context;
		return 0;
	}
	
	@Override
	public final void UnInit() {
	}
	
	@Override
	public final IVersionUpdater getVersionUpdater(AppSoftInfo appInfo, IVersionUpdateCallBack callBack) {
		ArgChecker.checkNotNull(callBack);
		
		VersionUpdater updater = new VersionUpdater(context);
		
		// A null appInfo falls back to the framework's own app info, which then selects the RPC
		// controller and forms the request key, such as "VU_" followed by its identifier.
		if(null == appInfo) {

		    appInfo = SvcFramework.getInstance().getAppSoftInfo();
		}
		VersionUpdateLog.logDebug("init");
		
		updater.rpcController = SvcFramework.getInstance().getRpcService().getRpcController(appInfo);
		updater.upDownloadSvc = SvcFramework.getInstance().getUpDownloadService();
		updater.callback = callBack;
		
		// Statistics always use the framework's app info, even when the caller passed a different
		// appInfo.
		updater.statInfo.appInfo = SvcFramework.getInstance().getAppSoftInfo();
		updater.statInfo.serviceId = "4";
		updater.statInfo.callbackName = callBack.getClass().getName();
		updater.requestKey = "VU_" + appInfo.getIdentifier();
		
		return updater;
	}	
	
}
