/*
 * Hands out module updaters: Init keeps the Android context, and each getModuleUpdater call builds
 * a new VersionUpdater of this package from it. It then connects the updater to the framework's
 * RPC controller and download service and clamps its timing values. Init must run first, or the
 * updater is built with a null context.
 */
package com.baidu.bair.impl.svc.moduleupdate2;

import android.content.Context;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdateCallBack;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdateSvc;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdater;
import com.baidu.bair.impl.common.ArgChecker;

public final class ModuleUpdateSvc implements IModuleUpdateSvc {
	private Context context;

	@Override
	public int Init(Context context) {
		this.context = context;
		return 0;
	}

	@Override
	public void UnInit() {
	}

	@Override
	public IModuleUpdater getModuleUpdater(AppSoftInfo info, int productId,
			String urlKey, int checkDelay, int checkInterval, int rpcTimeout,
			IModuleUpdateCallBack callback) {
		ArgChecker.check(callback);
		ArgChecker.check(rpcTimeout);
		VersionUpdater mUpdater = new VersionUpdater(this.context);

		// A null info falls back to the framework's app info for the RPC controller and the "MU_"
		// server key, while stats.appInfo uses the framework's app info in every case.
		if (info == null) {
			info = SvcFramework.getInstance().getAppSoftInfo();
		}

		mUpdater.rpcController = SvcFramework.getInstance().getRpcService()
				.getRpcController(info);
		mUpdater.downloadService = SvcFramework.getInstance()
				.getUpDownloadService();
		mUpdater.serverUrl = "MU_" + info.getIdentifier();

		mUpdater.appVersion = productId;
		mUpdater.requestParam = urlKey;
		// checkDelay is clamped to 5,000..86,400,000 (1000*60*60*24), so 1,000 becomes 5,000;
		// checkInterval below is clamped to 60,000..86,400,000, so 30,000 becomes 60,000.
		mUpdater.checkDelay = checkDelay < 5000 ? 5000 : checkDelay;
		mUpdater.checkDelay = mUpdater.checkDelay > 1000 * 60 * 60 * 24 ? 1000 * 60 * 60 * 24
				: mUpdater.checkDelay;
		mUpdater.checkInterval = checkInterval < 1000 * 60 ? 1000 * 60
				: checkInterval;
		mUpdater.checkInterval = mUpdater.checkInterval > 1000 * 60 * 60 * 24 ? 1000 * 60 * 60 * 24
				: mUpdater.checkInterval;
		mUpdater.rpcMode = rpcTimeout;
		mUpdater.callback = callback;

		mUpdater.stats.appInfo = SvcFramework.getInstance().getAppSoftInfo();
		mUpdater.stats.serviceId = "4";
		mUpdater.stats.callbackName = callback.getClass().getName();

		ModuleUpdateLog.debug("init");
		return mUpdater;
	}
}
