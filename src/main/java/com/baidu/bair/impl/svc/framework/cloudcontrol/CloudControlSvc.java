/*
 * Keeps one cloud controller per app identifier and creates it on first request. Every controller
 * shares this service's single-threaded scheduler, so their polls run one at a time.
 */
package com.baidu.bair.impl.svc.framework.cloudcontrol;

import android.content.Context;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudControlSvc;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudController;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class CloudControlSvc implements ICloudControlSvc {

    /**
     * Maps app identifier to ControllerEntry; every access locks on this map.
     */
    private Map controllers = new HashMap();
    /**
     * A one-thread pool, so scheduled polls from all controllers run sequentially.
     */
    ScheduledThreadPoolExecutor scheduler;

    public CloudControlSvc() {
        this.scheduler = new ScheduledThreadPoolExecutor(1);
    }

    @Override
    public final int Init(Context context) {
        // Needs no setup and always returns 0.
        return 0;
    }

    @Override
    public final void UnInit() {
        synchronized (this.controllers) {
            this.controllers.clear();
            this.controllers = null;
        }
    }

    @Override
    public final ICloudController getCloudController(AppSoftInfo info) {
        // A null info falls back to the framework's own softInfo; the entry's key is that info's
        // identifier.
        ControllerEntry entry = new ControllerEntry(info == null ? SvcFrameworkImpl.SvcFrameworkHolder.getInstance().softInfo : info);
        return this.getCloudController(entry);
    }


    private ICloudController getCloudController(ControllerEntry entry) {
        String name = entry.key;
        ICloudController controller = null;

        synchronized (this.controllers) {

            // The first controller made for an identifier is kept. A later request with the same
            // identifier returns it, even with a different AppSoftInfo object, and the new entry
            // is discarded.
            ControllerEntry e = (ControllerEntry) this.controllers.get(name);
            if (e != null) {
                return e.controller;
            }

            entry.controller = new CloudControllerImpl(entry, this);
            this.controllers.put(name, entry);
            controller = entry.controller;
        }

        return controller;
    }

    /**
     * Holds an app's info, its identifier key and its controller. The controller is filled in only
     * when the entry is first stored.
     */
    final class ControllerEntry {
        public AppSoftInfo info;
        public String key;
        public ICloudController controller;

        ControllerEntry(AppSoftInfo info) {
            this.info = info;
            this.key = info.getIdentifier();
        }

    }
}
