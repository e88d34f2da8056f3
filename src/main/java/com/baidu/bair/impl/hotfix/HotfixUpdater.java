/*
 * Lazily builds one module updater for hotfix files, seeded with the file version last saved under
 * BairHotfix_UpdateFileVersion, or 0 if none was saved. UpdateCallback saves new versions and
 * moves the downloaded files, and InitTask starts the updater.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdateCallBack;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdater;
import com.baidu.bair.impl.svc.config.ConfigManager;

public class HotfixUpdater {
	private int checkInterval = 500;
	private int timeout = 300000;
	private IModuleUpdateCallBack callback;
	IModuleUpdater updater;
	private final String fileVersionKey = "BairHotfix_UpdateFileVersion";
	private static HotfixUpdater instance = null;

	private HotfixUpdater() {
		this.callback = new UpdateCallback(this);
		this.updater = SvcFramework.getInstance().getModuleUpdateService()
			.getModuleUpdater(ServiceCore.InstanceHolder.get().appInfo,
					ConfigManager.getInstance().getInt("BairHotfix_UpdateFileVersion", 0),
					"", this.checkInterval, this.timeout, 4094,  this.callback);
	}

	/**
	 * Creates the instance on the first call under the class lock. The second null check keeps two
	 * racing first calls from building two updaters.
	 */
	public static HotfixUpdater getInstance() {
		if (instance == null) {
			synchronized (HotfixUpdater.class) {
				if (instance == null) {
					instance = new HotfixUpdater();
				}
			}
		}
		return instance;
	}
}
