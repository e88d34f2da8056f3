/*
 * Callback through which a network monitor reports the current network type as an int.
 */
package com.baidu.bair.ext.svc.netmonitor;

public interface INetChangeListener
{
    void notifyNetType(int iNetType);
}
