/*
 * Singleton that initializes both service frameworks once with the app runtime. When
 * self-protection is enabled and a handler has been set, it posts message 1 to that handler.
 */
package com.baidu.bair.impl.svc.bpc;

import android.os.Handler;
import android.os.Message;

import com.baidu.bair.ext.AppRuntime;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.impl.hotfix.ServiceCore;
import com.baidu.bair.impl.svc.knrlspace.ServiceFramework;

public class SvcManager{

	public Handler handler;
	private int initCount = 0;

	private static SvcManager instance = null;

	public static SvcManager getInstance() {
		if (instance == null) {
			synchronized (SvcManager.class) {
				if (instance == null) {
					instance = new SvcManager();
				}
			}
		}
		return instance;
	}
	
	private SvcManager() {
	}

	/**
	 * Only the first call does anything, and the handler must be assigned before it or no message
	 * is sent.
	 */
	public final synchronized void init(AppRuntime appRuntime) {
		if (initCount == 0) {
			this.appRuntime = appRuntime;

			SvcFramework.getInstance().Init(ServiceCore.InstanceHolder.get().appInfo, appRuntime, 4);
			ServiceFramework.InstanceHolder.get().init(ServiceCore.InstanceHolder.get().appInfo, appRuntime);

			if (appRuntime.getServiceSelfProtectedEnable() && handler != null) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

			initCount++;
		}
	}

	/**
	 * Does not reset initCount, so a later init call will not initialize again.
	 */
	public static void uninit() {
		SvcFramework.getInstance().UnInit();
	}
	
	private AppRuntime appRuntime;
}
