/*
 * Handle to one module update job that can start, stop and release it.
 */
package com.baidu.bair.ext.svc.update.moduleupdater;

public interface IModuleUpdater
{
    //启动更新
    boolean start();

    //停止更新
    void stop();

    public void uninit();
}
