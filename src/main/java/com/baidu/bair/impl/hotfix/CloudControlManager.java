/*
 * Tracks cloud-control commands by id. Each id maps to a config key that holds its last seen
 * version, and to a registered entry with a callback. check sends one request per registered entry
 * to the cloud controller, and CloudControlListener later updates the versions and calls the
 * callbacks. putKey must run before register for the same id.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudController;
import com.baidu.bair.impl.svc.config.ConfigBatchListener;
import com.baidu.bair.impl.svc.config.ConfigManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CloudControlManager {
	Map requests;
	Map keys;
	private ICloudController controller;
	private ICloudController.IListener listener;
	private AtomicBoolean checking;

	public final static class CloudControlEntry {
		public int cmdId;
		public ConfigBatchListener callback;

		public CloudControlEntry(int cmdId, ConfigBatchListener callback) {
			this.cmdId = cmdId;
			this.callback = callback;
		} 
	}

	public CloudControlManager() {
		this.checking = new AtomicBoolean(false);
		this.keys = new ConcurrentHashMap<>();
		this.listener = new CloudControlListener(this);
		this.controller = SvcFramework.getInstance().getCloudControlService()
			.getCloudController(ServiceCore.InstanceHolder.get().appInfo);
		this.requests = new ConcurrentHashMap<>();
	}

	public final void putKey(int id, String key) {
		this.keys.put(id, key);
	}

	/**
	 * Returns -1 when the id has no key. Otherwise returns the stored int, or 0 if none was ever
	 * saved.
	 */
	public final int getVersion(int id) {
		String key = (String) this.keys.get(id);
		if (key == null) {
			return -1;
		}

		return ConfigManager.getInstance().getInt(key, 0);
	}

	/**
	 * Returns false without storing when the id has no key or is already registered, so the first
	 * registration for an id wins.
	 */
	public final boolean register(CloudControlEntry request) {
		if (getVersion(request.cmdId) == -1) {
			return false;
		} else if (this.requests.get(request.cmdId) != null) {
			return false;
		} else {
			this.requests.put(request.cmdId, request);
			return true;
		}
	}

	/**
	 * Returns false when the checking flag is set or no controller was obtained; otherwise returns
	 * the controller's own result. Each request carries the id's current version, which is 0 for
	 * an id never updated.
	 */
	public synchronized final boolean check() {
		if (this.checking.get() || this.controller == null) {
			return false;
		}

		List cmdList = new LinkedList();

		Iterator iterator = this.requests.keySet().iterator();
		while (iterator.hasNext()) {
			Integer cmdid = (Integer) iterator.next();
			CloudControlEntry entry = (CloudControlEntry) this.requests.get(cmdid);
			cmdid = Integer.valueOf(entry.cmdId);
			int version = getVersion(cmdid.intValue());

			cmdList.add(new ICloudController.CloudControlRequest(
						cmdid.intValue(), version, ""));
		}
		return this.controller.check(cmdList, 100, 600000, 4094, this.listener);
	}
}
