/*
 * Mutable record of one upload or download task: ids, paths, status, progress counters,
 * timestamps, error code and any in-memory data. The constructor zeroes status, speed, bytes, file
 * size and error code and stamps the creation time. Id, url, path, start and end times and data
 * stay null until their setters run.
 */
package com.baidu.bair.ext.svc.updownload;

import java.sql.Timestamp;

public class UpDownloadTaskInfo
{
    private String mTaskId;
    private String mUrl;
    private String mPath;
    private int mStatus;
    private long mSpeed;
    private long mBytes;
    private long mFileSize;
    private int mErrCode;
    private Timestamp mCreateTime;
    private Timestamp mStartTime;
    private Timestamp mEndTime;
    /**
     * Holds the bytes of a task that downloads to memory; the array is stored and returned as it
     * is, without copying.
     */
    private byte[] data;

    public UpDownloadTaskInfo()
    {
        // 0 is UpDownloadMsg.TaskStatus.TASK_NOWORK.
        mStatus = 0;
        mSpeed = 0;
        mBytes = 0;
        // File size starts at 0, so a progress ratio such as 512 / 2048 = 25% needs a check for 0
        // first.
        mFileSize = 0;
        mErrCode = 0;
        // Set from System.currentTimeMillis(); setCreateTime can replace it later.
        mCreateTime = new Timestamp(System.currentTimeMillis());
    }

    public void setTaskId(String taskId)
    {
        mTaskId = taskId;
    }
    public void setStatus(int status)
    {
        mStatus = status;
    }
    public void setUrl(String url)
    {
        mUrl = url;
    }
    public void setPath(String path)
    {
        mPath = path;
    }
    public void setSpeed(long speed)
    {
        mSpeed = speed;
    }
    public void setBytes(long bytes)
    {
        mBytes = bytes;
    }
    public void setFileSize(long fileSize)
    {
        mFileSize = fileSize;
    }
    public void setCreateTime(Timestamp createTime)
    {
        mCreateTime = createTime;
    }
    public void setStartTime(Timestamp startTime)
    {
        mStartTime = startTime;
    }
    public void setEndTime(Timestamp endTime)
    {
        mEndTime = endTime;
    }
    public void setErrCode(int errCode)
    {
        mErrCode = errCode;
    }
    public void setData(byte[] data){this.data = data;}

    /**
     * 获取任务ID
     * 
     * @return
     */
    public String getTaskId()
    {
        return mTaskId;
    }
    
    
    /**
     * 获取任务url
     * 
     * @return
     */
    public String getUrl()
    {
        return mUrl;
    }
    /**
     * get local full file path.
     * 
     * @return
     */
    public String getPath()
    {
        return mPath;
    }
    /**
     * 获取任务当前状态
     * 
     * @return 
     */
    public int getStatus()
    {
        return mStatus;
    }

    /**
     * 获取当前速度
     * 
     * @return
     */
    public long getSpeed()
    {
        return mSpeed;
    }

    /**
     * 获取当前进度，指的是任务已经下载/上传的字节数
     * 
     * @return
     */
    public long getBytes()
    {
        // Progress percent is getBytes() * 100 / getFileSize(), for example 512 of 2048 bytes
        // gives 25.
        return mBytes;
    }

    /**
     * 获取文件总大小
     * 
     * @return
     */
    public long getFileSize()
    {
        return mFileSize;
    }

    /**
     * 获取任务创建时间
     * 
     * @return
     */
    public Timestamp getCreateTime()
    {
        return mCreateTime;
    }

    /**
     * 获取任务开始时间
     * 
     * @return
     */
    public Timestamp getStartTime()
    {
        return mStartTime;
    }
    
    /**
     * 获取任务结束时间
     * 
     * @return
     */
    public Timestamp getEndTime()
    {
        return mEndTime;
    }

    /**
     * 获取错误码
     * 
     * @return
     */
    public int getErrCode()
    {
        // 0 until setErrCode is called; failure codes come from UpDownloadMsg.Error and start at
        // 1.
        return mErrCode;
    }
    /**
     * 返回直接下到内存的数据
     * @return
     */
    public byte[] getData(){return data;}

}
