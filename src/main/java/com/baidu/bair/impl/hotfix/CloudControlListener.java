/*
 * Handles cloud-control results for CloudControlManager. For each command whose reported version
 * differs from the stored one, it passes the new values to the registered callback and saves the
 * new version under the command's config key.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.svc.cloudcontrol.CloudControlResult;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudController;
import com.baidu.bair.impl.svc.config.ConfigManager;

import java.util.Iterator;
import java.util.List;

final class CloudControlListener implements ICloudController.IListener {
	final CloudControlManager owner;

	CloudControlListener(CloudControlManager owner) {
		this.owner = owner;
	}

	/**
	 * Always returns true once the whole list has been walked. Example: with stored version 3, a
	 * newversion of 5 calls onEntries and stores 5, while a newversion of 3 is skipped. An id with
	 * no key reads as -1, so it is not skipped, but nothing is stored for it.
	 */
	@Override
	public final Boolean onCloudControlResult(List resultList) {
		Iterator localIterator = resultList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				return Boolean.valueOf(true);
			}
			CloudControlResult result = (CloudControlResult) localIterator.next();
			int version = this.owner.getVersion(result.cmdid);

			if (result.newversion == version) {
				continue;
			}
			CloudControlManager.CloudControlEntry entry
			= (CloudControlManager.CloudControlEntry) this.owner.requests.get(result.cmdid);
			// Values are passed on only when the command is registered, has a callback and the
			// result carries values. The version is still saved whenever a key exists.
			if (entry != null && entry.callback != null && result.values != null) {
				entry.callback.onEntries(result.values);
			}
			CloudControlManager manager = this.owner;
			int cmdid = result.cmdid;
			int newversion = result.newversion;
			String key = (String) manager.keys.get(cmdid);
			if (key != null) {
				ConfigManager.getInstance().setInt(key, newversion);
			}
		}
	}
}
