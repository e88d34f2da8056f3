/*
 * Factory that gives an app a version updater that reports check and download events to the given
 * callback.
 */
package com.baidu.bair.ext.svc.update.versionupdater;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.ISvc;

public interface IVersionUpdateSvc extends ISvc
{
    public IVersionUpdater getVersionUpdater(AppSoftInfo appSoftInfo, IVersionUpdateCallBack cb);
}
