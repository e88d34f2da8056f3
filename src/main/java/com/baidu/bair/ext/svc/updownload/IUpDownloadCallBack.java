/*
 * Lifecycle events of an upload or download task, each passing that task's UpDownloadTaskInfo.
 */
package com.baidu.bair.ext.svc.updownload;

public interface IUpDownloadCallBack
{
    public void onStart(UpDownloadTaskInfo taskinfo);

    public void onProgress(UpDownloadTaskInfo taskinfo);

    public void onSuccess(UpDownloadTaskInfo taskinfo);

    public void onFailure(UpDownloadTaskInfo taskinfo);

    public void onCancel(UpDownloadTaskInfo taskinfo);
}
