/*
 * Holds the state of one transfer and turns network callbacks into user callbacks. DownloadManager
 * fills in taskInfo, control, callback and request, and the inner DownloadTaskCallback receives
 * start, progress and end events from the request. Each end event sets a final status and calls
 * finish, which runs at most once. finish removes the task from the manager's map and calls
 * onSuccess, onFailure or onCancel according to the status. It then records statistics and submits
 * the drained statistics to Relay.
 */
package com.baidu.bair.impl.svc.download;

import android.content.Context;

import com.baidu.bair.ext.svc.httpnetwork.HttpMessage;
import com.baidu.bair.ext.svc.httpnetwork.HttpRequest;
import com.baidu.bair.ext.svc.httpnetwork.ICallBack;
import com.baidu.bair.ext.svc.httpnetwork.IProgressCallBack;
import com.baidu.bair.ext.svc.updownload.IUpDownloadCallBack;
import com.baidu.bair.ext.svc.updownload.UpDownloadControl;
import com.baidu.bair.ext.svc.updownload.UpDownloadTaskInfo;
import com.baidu.bair.impl.svc.dispatch.Relay;

import java.sql.Timestamp;

/**
 * 
 * 下载任务，负责具体任务的执行
 * 
 */
public final class DownloadTask {
	
	private Context context;
	
	// 用户的回调接口
	IUpDownloadCallBack callback;
	
	// 任务信息
	UpDownloadTaskInfo taskInfo;
	
	// 用户的控制参数
	UpDownloadControl control;
	
	// 网络请求
	HttpRequest request;

	// 任务是否被执行
	boolean started;

	// 任务是否被结束
	private boolean finished ;

	// 重试次数
	private int retryCount ;

	// 构造函数
	public DownloadTask(Context context){
		this.context = context;
		this.request = null;
		this.started = false;
		this.finished = false;
		this.retryCount = 0;
		this.taskInfo = new UpDownloadTaskInfo();
	}
	
	// 当前时间戳
	public static Timestamp currentTimestamp(){
		long time = System.currentTimeMillis();
		return new Timestamp(time);
	}

	// 代理类,将download下层的回复委托给DownloadTask
	final class DownloadTaskCallback implements ICallBack, IProgressCallBack{
		
		/*implement for ICallBack*/
		public final void onStart(){
			// The started flag lets only the first onStart set status 1 and the start time and
			// notify the user; any later call does nothing.
			if(!started){
				taskInfo.setStartTime(currentTimestamp());
				updateStatus(1);
				if(callback != null){
					callback.onStart(taskInfo);
				}
				started = true;
				DownloadLogger.debug("task start");
			}
		}

		public final void onCancel(HttpMessage msg){
			taskInfo.setEndTime(currentTimestamp());
			// No user callback is called here; finish reports the cancellation because the status
			// is now 2.
			updateStatus(2);
			finish();
			DownloadLogger.debug("task is canceled by user");
		}

		public final void onFailure(HttpMessage msg){
			taskInfo.setEndTime(currentTimestamp());
			// 将网络层错误码映射为任务错误码
			switch(msg.what){
				// Network codes map to task error codes: what 4 gives 5, 8 gives 2, 16 gives 1, 32
				// gives 3, 64 gives 4, 128 gives 6, and anything else gives 8. Only the first
				// three also record a task statistic.
				case 4:
					taskInfo.setErrCode(5);
					StatsCache.getInstance().recordTask(control, "11");
					break;
				case 8:
					taskInfo.setErrCode(2);
					StatsCache.getInstance().recordTask(control, "9");
					break;
				case 16:
					taskInfo.setErrCode(1);
					StatsCache.getInstance().recordTask(control, "10");
					break;
				case 32:
					taskInfo.setErrCode(3);
					break;
				case 64:
					taskInfo.setErrCode(4);
					break;
				case 128:
					taskInfo.setErrCode(6);
					break;
				default:
					taskInfo.setErrCode(8);
			}
			// The status must be 4 before finish runs, because finish picks the user callback from
			// the status.
			updateStatus(4);
			finish();
			DownloadLogger.debug("task failed");
		}

		public final void onComplete(HttpMessage msg){
			taskInfo.setEndTime(currentTimestamp());
			updateStatus(3);
			// Data is copied only when the message carries bytes, and before finish, so that
			// onSuccess can read it from taskInfo.
			if(msg.bytes != null){
				taskInfo.setData(msg.getBytes());
			}
			finish();
			DownloadLogger.debug("task success: " + request.getTag());
		}

	// implement for IProgressCallBack
		public final void onProgress(long sumOfBytes, long contentLangth,
				long speed){
			// Each progress event overwrites size, transferred bytes and speed, and the values are
			// kept for getTaskInfo even when there is no user callback.
			taskInfo.setFileSize(contentLangth);
			taskInfo.setBytes(sumOfBytes);
			taskInfo.setSpeed(speed);
			if(callback != null){
				callback.onProgress(taskInfo);
			}
			DownloadLogger.debug("task onProcess: " + request.getTag());
		}
	}

	/**
	 * 任务结束的清理工作，只能被调用一次
	 */
	public final void finish(){
		// The check-and-set on finished under this task's monitor lets only the first end event
		// run the cleanup; any later call returns here.
		synchronized(this){
			if(finished){
				return;
			}else{
				finished = true;
			}
		}
		// 从集合中移除当前任务
		DownloadManager manager = DownloadManager.getInstance(this.context);
		// Removal uses the manager's lock, as addTask and cancelInternal do. After a cancel the
		// tag is already gone, so remove does nothing.
		synchronized(manager.lock){
			manager.tasks.remove(request.getTag());
		}
		/* 调用回调接口*/
		/* 根据任务的结束状态，调用对应的回调函数*/
		if(callback != null){
			// Any other status, such as 1, calls no user callback.
			switch(taskInfo.getStatus()){
			case 3: // 成功
				callback.onSuccess(taskInfo);
				StatsCache.getInstance().recordTask(control, "1");
				// 任务完成时统计耗时
				StatsCache.getInstance().recordTask(control, 
						StatsCache.getInstance().timeBucket(taskInfo.getCreateTime()
								.getTime(), taskInfo.getEndTime().getTime()));
				// 任务完成时统计下载大小
				if(control.getTaskType() == 1){
					StatsCache.getInstance().addValue("1000", 
							"12", taskInfo.getFileSize());
					// Elapsed time is endTime minus createTime in milliseconds. Type 1 tasks are
					// counted under one key and every other type under another.
					StatsCache.getInstance().addValue("1000", 
							"13", 
							(taskInfo.getEndTime().getTime()-taskInfo
									.getCreateTime().getTime()));
				} else {
					StatsCache.getInstance().addValue("1100", 
							"12", taskInfo.getFileSize());
					StatsCache.getInstance().addValue("1100", 
							"13", 
							(taskInfo.getEndTime().getTime()-taskInfo
									.getCreateTime().getTime()));
				}
				break;
			case 4: // 失败
				callback.onFailure(taskInfo);
				StatsCache.getInstance().recordTask(control, "2");
				break;
			case 2: // 取消
				callback.onCancel(taskInfo);
				StatsCache.getInstance().recordTask(control, "8");
				break;
			default:
			}
		}
		
		// Each finish drains everything the shared StatsCache holds and submits it through Relay,
		// so statistics recorded for other tasks go out with this one.
		StatsCache cache = StatsCache.getInstance();
		StatsCache.StatsMerger merger = cache.new StatsMerger();
		merger.data = cache.drain();
		Relay.InstanceHolder.getInstance().submit(merger);
	}
	
	/**
	 * 更新任务状态，同步设置
	 */
	public final void updateStatus(int status){
		// Status writes take this task's monitor, the same one finish uses for its finished flag.
		synchronized(this){
			taskInfo.setStatus(status);
		}
	}	
}
