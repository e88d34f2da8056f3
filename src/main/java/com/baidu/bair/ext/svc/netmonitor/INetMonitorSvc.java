/*
 * Network monitor service that reports the current network type and keeps listeners registered for
 * network-type change notifications.
 */
package com.baidu.bair.ext.svc.netmonitor;

import com.baidu.bair.ext.svc.ISvc;

public interface INetMonitorSvc extends ISvc
{
    int getCurNetType();

    boolean registerReceiver(INetChangeListener listener);

    boolean unRegisterReceiver(INetChangeListener listener);
}
