/*
 * Holds one process-wide StatListener and passes update statistics to it. getInstance returns a
 * holder-initialised singleton. setListener and dispatch synchronize on that instance, so swapping
 * the listener never overlaps a delivery. When no listener is set, dispatch drops the stats.
 */
package com.baidu.bair.impl.svc.moduleupdate;

import com.baidu.bair.impl.svc.userknrl.stat.StatListener;
import com.baidu.bair.impl.svc.userknrl.stat.StatReporter;

public final class ModuleUpdateDispatcher
{
    /**
     * Result codes that VersionUpdater.moduleComplete writes into StatInfo.updateResult before it
     * dispatches.
     */
    public static int STATE_ALL_UPDATED = 0;
    public static int STATE_PARTIAL_UPDATED = 1;
    public static int STATE_NONE_UPDATED = 2;
    public static int STATE_UNKNOWN = 3;

    private static final class InstanceHolder
    {
        private static final ModuleUpdateDispatcher instance = new ModuleUpdateDispatcher();
    }

    public static ModuleUpdateDispatcher getInstance()
    {
        return InstanceHolder.instance;
    }

    private StatListener listener = null;

    /**
     * 设置监听器
     */
    public synchronized final void setListener(StatListener listener)
    {
        this.listener = listener;
    }

    /**
     * 下发统计信息，dispatch
     */
    public synchronized final void dispatch(StatReporter.StatInfo stats)
    {
        if (listener != null)
        {
            listener.onStat(stats);
        }

    }
}
