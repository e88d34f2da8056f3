/*
 * Groups the integer constants for task status, task type and error codes used by the
 * upload/download classes. All of them are compile-time constants, so code can read them as
 * UpDownloadMsg.TaskStatus.TASK_DONE without creating any instance.
 */
package com.baidu.bair.ext.svc.updownload;

public class UpDownloadMsg
{
    public class TaskStatus
    {
        /**
         * 0 is what a new UpDownloadTaskInfo starts with.
         */
        public static final int TASK_NOWORK = 0;      //空闲
        public static final int TASK_WORK = 1;        //执行task
        public static final int TASK_CANCEL = 2;      //取消
        public static final int TASK_DONE = 3;        //完成
        public static final int TASK_FAILED = 4;      //失败
    }
    public class TaskType
    {
        /**
         * The same numbers as the task type field in UpDownloadControl.
         */
        public static final int TASK_NONE = 0;     //无
        public static final int TASK_DOWNLOAD = 1; //下载
        public static final int TASK_UPLOAD = 2;   //上传
    }  
    
    // errcode
    public class Error
    {
        /**
         * Error codes start at 1, so the 0 that UpDownloadTaskInfo starts with is not one of them.
         */
        public static final int ERR_NETWORK_INTERRUPT = 1;       
        public static final int ERR_NETWORK_TIMEOUT = 2;       
        public static final int ERR_RESPONSE_ERROR = 3;       
        public static final int ERR_IO_ERROR = 4;       
        public static final int ERR_NETTYPE_ERROR = 5;       
        public static final int ERR_TASK_INVALIED = 6;
        public static final int ERR_INVALID_URL = 7;
        public static final int ERR_UNKNOW_ERROR = 8;
    }
}
