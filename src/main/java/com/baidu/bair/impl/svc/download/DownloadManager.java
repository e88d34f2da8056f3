/*
 * Process-wide registry and launcher for up/download tasks. addTask checks the URL and turns the
 * caller's control settings into an HttpRequest whose callbacks feed a new DownloadTask. It then
 * records the task in the shared tasks map under the request tag and hands the request to
 * httpService. Cancel and lookup methods find tasks by that tag. Changes to the map go through
 * lock, and DownloadTask.finish removes ended tasks under the same lock. DownloadService.Init sets
 * httpService, so it must run before addTask or cancelTask, since both can call httpService
 * directly.
 */
package com.baidu.bair.impl.svc.download;

import android.content.Context;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.httpnetwork.HttpRequest;
import com.baidu.bair.ext.svc.httpnetwork.IHttpNetworkSvc;
import com.baidu.bair.ext.svc.log.ILogSvc;
import com.baidu.bair.ext.svc.updownload.IUpDownloadCallBack;
import com.baidu.bair.ext.svc.updownload.UpDownloadControl;
import com.baidu.bair.ext.svc.updownload.UpDownloadTaskInfo;
import com.baidu.bair.impl.common.ArgChecker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 
 * download下层的管理者
 * 
 */
public class DownloadManager {
	private Context context;

	// 用于保证单实例
	private static volatile DownloadManager instance = null;

	// download service的引用计数
	// 用于标识该service的初始化，和反初始化的操作，以保证正确性
	AtomicLong refCount;

	// objects shared in process
	// 全局的任务管理信息
	ConcurrentHashMap tasks;
	// 锁，用于保护tasks的操作的原子性
	Object lock = new Object();

	// 底层的网络通信服务
	IHttpNetworkSvc httpService;

	private DownloadManager(Context context){
		this.context = context;
		this.refCount = new AtomicLong(0);
		tasks = new ConcurrentHashMap();
		logService = SvcFramework.getInstance().getLogService();
	}
	
	/**
	 * 单实例入口函数
	 */
	public static DownloadManager getInstance(Context context){
		// Double-checked locking on the volatile instance: the first caller builds the singleton
		// with its context, and every later call gets that same object, ignoring the context it
		// passes.
		if(instance == null){
			synchronized(DownloadManager.class){
				if(instance == null){
					instance = new DownloadManager(context);
				}
			}
		}
		return instance;
	}
	
	private ILogSvc logService;
	/**
	 * 添加下载任务，一个任务，一个下载文件
	 * @param url, the link of a file in sever
	 * @param path, the target path in local
	 * @param control, some parameter to control the task
	 * @param callback, to call the user while changing the state
	 */
	public final String addTask(String url, String path,
			UpDownloadControl control, IUpDownloadCallBack callback){

		// Each call is counted before any validation, so a rejected task still appears in this
		// counter as well as in the one recorded on rejection.
		StatsCache.getInstance().addValue("100", 
				"", 1);
		// Constructing a URL only checks its syntax; a malformed string returns null instead of a
		// tag, and no task is created.
		try{
			// 对url合法性进行检查
			new URL(url);
		}catch(MalformedURLException mue){
			DownloadLogger.error("url invalid");
			StatsCache.getInstance().addValue("100", 
					"2", 1);
			return null;
		}
		DownloadTask task = new DownloadTask(context);

		// Setup and registration run entirely under lock, so a cancel or lookup never sees a task
		// that is in the map but not yet queued with httpService.
		synchronized(lock){
			// 根据控制参数，对任务分类管理
			if(control.getDelayTime() > 0){
				DownloadLogger.debug("add delay task");
			}else if(control.getStartTime() != null){
				DownloadLogger.debug("add timer task");
				// A start time becomes a delay. With invalidTime 10 and a start 5000 ms ahead, the
				// 10000 ms window has not passed, so the delay is set to 5000. A start 20000 ms
				// ago has a window that ended 10000 ms ago, so the task is rejected with null. A
				// start already past but still inside the window leaves the delay unset, and the
				// task runs at once.
				long startTime = control.getStartTime().getTime();
				long nowTime = System.currentTimeMillis();
				if(startTime + control.getInvalidTime() * 1000L < nowTime){
					StatsCache.getInstance().addValue("100", 
							"2", 1);
					return null;
				}else if(startTime > nowTime){
					control.setDelayTime(startTime - nowTime);
				}
			}else{
				DownloadLogger.debug("add normal task");
			}

			// task设置参数
			task.taskInfo.setUrl(url);
			task.taskInfo.setPath(path);
			task.control = control;
			task.callback = callback;

			boolean result = true;
			// Always true here, because the DownloadTask constructor leaves request null. The
			// request's tag becomes both the task id and the value returned to the caller.
			if(task.request == null){
				task.request = new HttpRequest();
				task.taskInfo.setTaskId(task.request.getTag());
				task.request.setUrl(task.taskInfo.getUrl());

				// One inner callback object serves as both the completion and the progress
				// listener, so every network event for this request updates this task's taskInfo.
				DownloadTask.DownloadTaskCallback dtc = task.new DownloadTaskCallback();
				task.request.setCallBack(dtc);
				task.request.setProgressCallBack(dtc);
				(task.request).setExecutingNetType(task.control.getNetType());
				task.request.setOverwrite(task.control
						.getOverwrite());
				// 设置request的延时时间，并将其传入网络下层
				if(task.control.getDelayTime() > 0){
					task.request.setDelayTime(task.control.getDelayTime());
				}
				// 设置request的重试次数
				if(task.control.getTryCount() > 0){
					task.request.setTryCount(task.control.getTryCount());
				}
				// 设置自动模式及强制超时
				if(task.control.getAuto()){
					task.request.setAuto(task.control.getAuto());
					if(task.control.getInvalidTime()> 0){
						// The forced timeout is invalidTime scaled by 1000, the same factor used
						// for the start-time window above, and it is set only in auto mode.
						task.request.setForceTimeout(
										task.control.getInvalidTime() * 1000);
					}
					
				}
				// 设置是否以二进制存在内存的参数
				if(task.control.getToMemSize() > 0){
					// A positive size makes the request keep the body in memory up to that limit;
					// onComplete copies any returned bytes into taskInfo.
					task.request.setbDataToMem(true);
					task.request.setLimitMemSize(task.control
									.getToMemSize());
				}

				// 设置任务的类型，download还是upload
				if(1 == task.control.getTaskType()){
					// Type 1 writes the response to path and type 2 uploads the file at path. Any
					// other value rejects the task before it is counted as added or registered.
					task.request.setDownLoadFilePath
								(task.taskInfo.getPath());
				} else if(2 == task.control
								.getTaskType()){
					task.request.setUploadFilePath(task
									.taskInfo.getPath());
				}else{
					// 类型设置有问题
					result = false;
				}
			}
			
			// 对所有参数进行检查
			if(!result){
				DownloadLogger.error("invalid param");
				StatsCache.getInstance().addValue("100", 
						"2", 1);
				return null;
			}
			StatsCache.getInstance().addValue("100", 
					"1", 1);
			StatsCache.getInstance().recordTask(control, "");

			// Only a task whose status is not 2, the value cancelInternal sets, is registered and
			// queued.
			if(task.taskInfo.getStatus() != 2){
				// 注册任务
				tasks.put(task.request.getTag(), task);

				// 加入任务到底层
				httpService.add(task.request);
			}
		}

		return task.request.getTag();
	}
	
	/**
	 * 取消下载任务
	 * @param tag，the id of a task
	 */
	public final boolean cancelTask(String tag){
		synchronized(lock){
			if(cancelInternal(tag)){
				DownloadLogger.debug("cancel task true!");
				return true;
			}else{
				DownloadLogger.error("cancel task failed!");
				return false;
			}
		}
	}

	// 获取任务信息，如果该任务已经被结束，那么获取不到
	public final UpDownloadTaskInfo getTaskInfo(String tag){
		ArgChecker.checkNotNull(tag);
		DownloadTask dt = null;
		synchronized(lock){
			// Returns the live taskInfo that the task's callbacks keep updating, not a snapshot.
			// Once finish or a cancel removes the task, its tag yields null.
			dt = (DownloadTask)(tasks.get(tag));
			if(dt == null){
				DownloadLogger.error("The task: " + tag + " don't exist!");
				return null;
			}
		}
		DownloadLogger.debug("get taskinfo: " + tag);
		return dt.taskInfo;
	}

	// 获取所有当前存在任务的信息
	public final List getAllTaskInfos(){
		List tlist = new ArrayList();
		synchronized(lock){
			// Collects the live taskInfo of every registered task while holding lock, so addTask,
			// cancelInternal and finish cannot change the map during the walk.
			Set keys = ((AbstractMap) tasks).keySet();
			Iterator it = keys.iterator();
			while(it.hasNext()){
				DownloadTask dt = (DownloadTask)(tasks.get(it.next()));
				if(dt != null){
					tlist.add(dt.taskInfo);
				}
			}
			DownloadLogger.debug("get all taskinfo: ");
			return tlist;
		}
	}
	
	// 内部接口，用于执行取消任务
	private boolean cancelInternal(String tag){
		// 1. 注销该任务
		DownloadTask dtask = null;
		// cancelTask already holds lock; taking it again here works because Java monitors are
		// reentrant.
		synchronized(lock){
			dtask = (DownloadTask)(tasks.get(tag));
			if(dtask != null){
				// Status is set to 2 before the network cancel, so when onCancel reaches finish it
				// takes the cancellation branch. Because the tag is removed here, the later
				// removal in finish does nothing.
				dtask.updateStatus(2);
				// 2. 取消底层正在执行的任务
				httpService.cancel(tag);
				tasks.remove(tag);
				return true;
			}else{
				return false;
			}
		}
	}
}
