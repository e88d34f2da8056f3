/*
 * Starts an upload or download from a URL and a local path, using control settings and a callback.
 * It returns a task id that cancel and getTaskInfo accept, and getTaskInfo with no argument
 * returns a raw List.
 */
package com.baidu.bair.ext.svc.updownload;

import com.baidu.bair.ext.svc.ISvc;

import java.util.List;

public interface IUpDownloadSvc extends ISvc
{
    public String upDownLoad(String strUrl, String strPath, 
                             UpDownloadControl control,
                             IUpDownloadCallBack callback);
    
    public boolean cancel(String strTaskid);
    
    public UpDownloadTaskInfo getTaskInfo(String strTaskid);
    
    public List getTaskInfo();
}
