/*
 * Mutable settings for one upload or download task, passed to upDownLoad. The constructor sets
 * defaults: task type 0, network type 2, no delay, auto off, valid time 86400 seconds, no
 * overwrite and no memory-size limit. The setters store values unchecked, so range rules are left
 * to whatever reads them.
 */
package com.baidu.bair.ext.svc.updownload;

import java.sql.Timestamp;

public class UpDownloadControl
{
    /**
     * Uses the same numbers as UpDownloadMsg.TaskType.
     */
    private int    mTaskType;                                  // 0: none 1:download 2:upload
    private int    mNetType;
    /**
     * Stays null unless setStartTime is called.
     */
    private Timestamp mStartTime;
    private long   mDelayTime;                                             // 0 : no delay
    private boolean mAuto;
    /**
     * Not set by the constructor, so it stays 0 until setTryCount is called.
     */
    private int    mTryCount;                                  // download/upload fail, times to continue
    private long   mInvalidTime;
    private boolean mOverwrite;
    //下载直接至内存的最大值， -1 不设置内存大小，0 直接下到内存
    private long toMemSize;

    public UpDownloadControl()
    {
        mTaskType = 0;
        mNetType = 2;
        mDelayTime = 0;
        mAuto = false;
        // 60*60*24 = 86400, which is one day, since getInvalidTime reports seconds.
        mInvalidTime = 60*60*24;
        mOverwrite = false;
        // -1 sets no memory size and 0 downloads straight to memory; per the setter's doc, other
        // values are a byte limit.
        toMemSize = -1;
    }

    public void setTaskType(int taskType)
    {
        mTaskType = taskType;
    }
    public void setNetType(int netType)
    {
        mNetType = netType;
    }
    public void setStartTime(Timestamp startTime)
    {
        mStartTime = startTime;
    }
    public void setDelayTime(long delayTime)
    {
        mDelayTime = delayTime;
    }
    public void setAuto(boolean auto)
    {
        mAuto = auto;
    }
    public void setTryCount(int tryCount)
    {
        mTryCount = tryCount;
    }
    public void setInvalidTime(long invalidTime)
    {
        mInvalidTime = invalidTime;
    }
    public void setOverwrite(boolean overwrite)
    {
        mOverwrite = overwrite;
    }

    /**
     * 获取任务类型
     * 
     * @return
     */
    public int getTaskType()
    {
        return mTaskType;
    }

    /**
     * 获取网络类型
     * 
     * @return
     */
    public int getNetType()
    {
        return mNetType;
    }

    /**
     * 获取开始时间
     * 
     * @return
     */
    public Timestamp getStartTime()
    {
        return mStartTime;
    }

    /**
     * 获取延迟时间
     * 
     * @return time(second)
     */
    public long getDelayTime()
    {
        return mDelayTime;
    }

    /**
     * 是否自动调用
     * 
     * @return
     */
    public boolean getAuto()
    {
        return mAuto;
    }    
    /**
     * 获取有效时间
     * 
     * @return time(second)
     */
    public long getInvalidTime()
    {
        return mInvalidTime;
    }

    public int getTryCount()
    {
        return mTryCount;
    }

    /**
     * 是否覆盖本地文件
     * 
     * @return
     */
    public boolean getOverwrite()
    {
        return mOverwrite;
    }
    
    /**
     * 返回最大的直接下到内存的值。 -1 不设置内存大小，0 直接下到内存
     * @return long
     */
    public long getToMemSize()
    {
        return toMemSize;
    }

    /**
     * 设置下载到内存的最大值，字节表示
     * -1 不设置内存大小，0 直接下到内存
     * @param toMemSize
     */

    public void setToMemSize(long toMemSize)
    {
        this.toMemSize = toMemSize;
    }

}
