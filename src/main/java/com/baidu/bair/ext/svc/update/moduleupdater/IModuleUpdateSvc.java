/*
 * Factory that gives an app a module updater set up with a command id, key, state, network type,
 * priority and completion callback.
 */
package com.baidu.bair.ext.svc.update.moduleupdater;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.ISvc;

public interface IModuleUpdateSvc extends ISvc
{
    public IModuleUpdater getModuleUpdater(AppSoftInfo appSoftInfo, int cmdid, String strKey,
            int state, int netType,
            int priority, IModuleUpdateCallBack cb);
}
