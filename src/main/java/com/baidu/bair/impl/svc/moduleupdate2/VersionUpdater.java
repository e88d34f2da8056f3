/*
 * Runs the module update cycle on a dedicated HandlerThread. start posts CheckTask, which issues
 * the RPC, and RpcCallback hands a successful JSON reply to the handler as message 1. moduleParser
 * parses it and, when an update is needed, stores the module map and sends message 2.
 * moduleDownload then starts one download per module, or accepts a cached file whose MD5 matches.
 * DownloadCallback settles each module and bumps finishedCount; once that equals the module count,
 * message 3 runs moduleComplete, which reports to the callback and dispatcher and resets the
 * round. downloading, modules, taskIdToModuleId and finishedCount are guarded by lock.
 */
package com.baidu.bair.impl.svc.moduleupdate2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.baidu.bair.ext.base.misc.Md5;
import com.baidu.bair.ext.svc.rpc.IRpcCallback;
import com.baidu.bair.ext.svc.rpc.IRpcController;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdateCallBack;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdater;
import com.baidu.bair.ext.svc.updownload.IUpDownloadCallBack;
import com.baidu.bair.ext.svc.updownload.IUpDownloadSvc;
import com.baidu.bair.ext.svc.updownload.UpDownloadControl;
import com.baidu.bair.ext.svc.updownload.UpDownloadTaskInfo;
import com.baidu.bair.impl.svc.moduleupdate.ModuleUpdateDispatcher;
import com.baidu.bair.impl.svc.userknrl.stat.StatReporter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class VersionUpdater
        implements IModuleUpdater
{
/**
 * Reused between rounds: parseResponse fills it, and moduleComplete stamps updateResult and
 * timestamp before dispatching it.
 */
StatReporter.StatInfo stats;
private Object lock;
/**
 * Used only to locate the application cache directory for downloads.
 */
private Context context;
//rpc结果回调
private final class RpcCallback
        implements IRpcCallback
{
	/**
	 * Pushes quality counters on every reply, then ignores any reply whose id is not the latest
	 * rpcRequestId set by CheckTask.
	 */
	@Override
	public final void onResult(String reqId, int result, byte[] rsp)
	{
		QualityStats.pushQualityData();
		if (reqId.equals(VersionUpdater.this.rpcRequestId))
		{
			switch (result)
			{
			case 0:
			{
				QualityStats.increment("4100");

				if (rsp != null)
				{
					// Decoded with the platform default charset and handed to the worker thread as
					// message 1, so parsing never runs on the RPC callback thread.
					String json = new String(rsp);

					Message message = new Message();
					message.what = 1;
					message.obj = json;
					VersionUpdater.this.handler.sendMessage(message);
					ModuleUpdateLog.debug("rpc listener,rpc success,json:" + json);
				}
				else
				{
					ModuleUpdateLog.error("rpc listener,rpc success,result is null");
				}

				break;
			}
			// Result 4 is counted as a cancel; any other non-zero result is counted as a failure.
			case 4:
				QualityStats.increment("4300");
				ModuleUpdateLog.debug("rpc listener,rpc cancel");
				break;
			default:
				QualityStats.increment("4200");
				ModuleUpdateLog.debug("rpc listener,rpc fail");
				break;
			}
		}
	}
}
//下载结果回调
private final class DownloadCallback
		implements IUpDownloadCallBack
{
	/**
	 * Codes 1 to 7 map to names; 8 and any other value give "DownloadUnknowError".
	 */
	private String errorCodeToMessage(int errcode)
	{
		String res = "DownloadUnknowError";

		switch (errcode)
		{
		case 1:
			res = "DownloadNetwrokInterrupt";
			break;
		case 2:
			res = "DownloadNetwrokTimeout";
			break;
		case 3:
			res = "DownloadResponseError";
			break;
		case 4:
			res = "DownloadIOError";
			break;
		case 5:
			res = "DownloadNettypeError";
			break;
		case 6:
			res = "DownloadTaskInvalied";
			break;
		case 7:
			res = "DownloadInvalidUrl";
			break;
		case 8:
			res = "DownloadUnknowError";
			break;
		default:
			res = "DownloadUnknowError";
			break;

		}

		return res;
	}

	@Override
	public final void onStart(UpDownloadTaskInfo info)
	{
		QualityStats.pushQualityData();
	}

	/**
	 * Resolves the module through the task id under lock, then verifies content against
	 * module.md5, ignoring case. In-memory data sets storeType 2, a file on disk sets storeType 1,
	 * and a mismatch sets status 2.
	 */
	@Override
	public final void onSuccess(UpDownloadTaskInfo info)
	{
		QualityStats.increment("7100");
		ModuleUpdateLog.debug("download listener success," + info.getPath());

		synchronized (lock)
		{
			Integer moduleId = (Integer) taskIdToModuleId.get(info.getTaskId());
			if (moduleId == null)
			{
				ModuleUpdateLog.error("download listener success,tag can not find," + info.getPath());
			}
			else
			{
				ModuleInfo module = (ModuleInfo) modules.get(moduleId);
				if (module == null)
				{
					ModuleUpdateLog.error("download listener success,module can not find,"
							+ info.getPath());
				}
				else
				{
					// Counted before verification, so an MD5 failure still moves the round toward
					// completion.
					finishedCount++;

					if (null != info.getData())
					{
						if ((module.md5.compareToIgnoreCase(Md5.md5s(info.getData())) == 0))
						{
							module.data = info.getData();
							module.storeType = 2;
							module.setStatus(1, "Success data");
						}
						else
						{
							module.setStatus(2, "data md5 check fail");
						}
					}
					else
					{
						if ((module.md5.compareToIgnoreCase(Md5.md5sFile(info.getPath())) == 0))
						{
							module.path = info.getPath();
							module.storeType = 1;
							module.setStatus(1, "Success file");
						}
						else
						{
							module.setStatus(2, "file md5 check fail");
						}
					}
					ModuleUpdateLog.debug("download listener success");

					// Sends message 3 once every module of the round is settled.
					checkAllFinished();
				}
			}

		}
	}

	/**
	 * A failed download settles its module with status 2 and the mapped error name.
	 */
	@Override
	public final void onFailure(UpDownloadTaskInfo info)
	{
		QualityStats.increment("7200");
		ModuleUpdateLog.debug("download listener fail," + info.getPath());

		synchronized (lock)
		{
			Integer moduleId = (Integer) taskIdToModuleId.get(info.getTaskId());
			if (moduleId == null)
			{
				ModuleUpdateLog.error("download listener fail,tag can not find," + info.getPath());
			}
			else
			{
				ModuleInfo module = (ModuleInfo) modules.get(moduleId);
				if (module == null)
				{
					ModuleUpdateLog.error("download listener fail,module can not find," + info.getPath());
				}
				else
				{
					finishedCount++;
					module.setStatus(2, errorCodeToMessage(info.getErrCode()));

					ModuleUpdateLog.debug("download listener fail,"
							+ errorCodeToMessage(info.getErrCode()));

					checkAllFinished();
				}
			}

		}
	}

	/**
	 * A cancelled download settles its module with status 3.
	 */
	@Override
	public final void onCancel(UpDownloadTaskInfo info)
	{
		QualityStats.increment("7300");
		ModuleUpdateLog.debug("download listener cancel," + info.getPath());

		synchronized (lock)
		{
			Integer moduleId = (Integer) taskIdToModuleId.get(info.getTaskId());
			if (moduleId == null)
			{
				ModuleUpdateLog.error("download listener cancel,tag can not find," + info.getPath());
			}
			else
			{
				ModuleInfo module = (ModuleInfo) modules.get(moduleId);
				if (module == null)
				{
					ModuleUpdateLog.error("download listener cancel,module can not find,"
							+ info.getPath());
				}
				else
				{
					finishedCount++;
					module.setStatus(3, "Cancel");

					ModuleUpdateLog.debug("download listener cancel");

					checkAllFinished();
				}
			}

		}
	}

	@Override
	public final void onProgress(UpDownloadTaskInfo info)
	{
	}
}
/**
 * Serialises the three phases on the worker thread: 1 parses, 2 downloads, 3 completes.
 */
final class UpdateHandler
extends Handler
{
public UpdateHandler(Looper looper)
{
	super(looper);
}

@Override
public final void handleMessage(Message msg)
{
	switch (msg.what)
	{
	case 1:
	{
		ModuleUpdateLog.debug("handleMessage,MSG PARSER");
		moduleParser((String) msg.obj);
		break;
	}
	case 2:
	{
		ModuleUpdateLog.debug("handleMessage,MSG DOWNLOAD");
		moduleDownload();
		break;
	}
	case 3:
	{
		ModuleUpdateLog.debug("handleMessage,MSG COMPLETE");
		moduleComplete();
		break;
	}
	}
}

/**
 * Skipped while a round is downloading. Otherwise it parses into fresh objects, so a rejected
 * response leaves the current modules untouched.
 */
private void moduleParser(String json)
{
	ModuleUpdateLog.debug("moduleParser");

	synchronized (lock)
	{
		if (downloading)
		{
			QualityStats.increment("3000");
			ModuleUpdateLog.debug("moduleParser downing");
		}
		else
		{
			ModuleUpdateProtocol.ModuleUpdateResult result = new ModuleUpdateProtocol.ModuleUpdateResult();

			HashMap modules = new HashMap();

			// Fills result, the new module map and stats; the return code chooses the branch
			// below.
			int ret = ModuleUpdateProtocol.parseResponse(serverUrl, json, result, modules, stats);
			switch (ret)
			{
			case 1:
				QualityStats.increment("5100");
				ModuleUpdateLog.error("moduleParser,parser error");
				break;
			case 3:
				QualityStats.increment("5200");
				ModuleUpdateLog.debug("moduleParser,parser response error");
				break;
			case 5:
				QualityStats.increment("5400");
				ModuleUpdateLog.error("moduleParser,content error");
				break;
			case 4:
				QualityStats.increment("5300");
				ModuleUpdateLog.debug("moduleParser,do not need update");
				break;
			// Only this case replaces modules and updateState and queues the download phase.
			case 2: //need update
			{
				updateState = result.version;
				VersionUpdater.this.modules = modules;

				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);

				QualityStats.increment("5500");
				ModuleUpdateLog.debug("moduleParser,need update");
				break;
			}
			}
		}
	}
}

/**
 * Begins one download round; downloading stays true until moduleComplete, so checks and parses
 * skip meanwhile.
 */
private void moduleDownload()
{
	ModuleUpdateLog.debug("moduleDownload");

	synchronized (lock)
	{
		if (downloading)
		{
			QualityStats.increment("3000");
			ModuleUpdateLog.debug("moduleDownload downing");
		}
		else
		{
			downloading = true;

			QualityStats.increment("6000");

			// Fresh per round, so task ids from earlier rounds can no longer resolve to a module.
			taskIdToModuleId = new HashMap();

			String path = null;

			finishedCount = 0;

			for (Iterator iterator = modules.entrySet()
					.iterator(); iterator.hasNext();)
			{
				Map.Entry entry = (Map.Entry) iterator
						.next();

				path = null;

				// Downloads go to "<cache dir>/updatetmp/<last url segment>"
				String url = ((ModuleInfo) entry.getValue()).url;
				int i = url.lastIndexOf("/");
				if (i == -1)
				{
					path = null;
				}
				else
				{
					i++;
					String name = url.substring(i);

					path = context.getApplicationContext().getCacheDir() + "/updatetmp/" ;
					File file = new File(path);
					if( ! file.exists() )
					{
						file.mkdir();
					}
					path += name;

				}
				// Such a module is settled at once as a failure and gets no download task.
				if (path == null)
				{
					finishedCount++;
					((ModuleInfo) entry.getValue()).setStatus(2, "url to file failed");
					ModuleUpdateLog.error("moduleDownload,url to path error : " + path);
					continue;
				}

				// For file-stored modules, an existing file with a matching MD5 is reused and no
				// download starts.
				if (1 == ((ModuleInfo) entry.getValue()).storeType)
				{

					File file = new File(path);

					if( file.exists() )
					{
						ModuleUpdateLog.debug("file " + path + "："+" exist");
						ModuleUpdateLog.debug("file md5 :" + Md5.md5sFile(path));
						ModuleUpdateLog.debug("server md5 :" + ((ModuleInfo) entry.getValue()).md5);
					}
					else
					{
						ModuleUpdateLog.debug("file " + path + " not exist" );
					}

					if ((file.exists()) && (((ModuleInfo) entry.getValue()).md5.compareToIgnoreCase(Md5.md5sFile(path)) == 0))
					{
						finishedCount++;
						((ModuleInfo) entry.getValue()).setStatus(1, "file already exist");
						((ModuleInfo) entry.getValue()).path = path;
						ModuleUpdateLog.debug("moduleDownload,file alredy exist,path:"
								+ path + ",url:" + ((ModuleInfo) entry.getValue()).url);
						continue;
					}
				}
				UpDownloadControl control = new UpDownloadControl();
				control.setOverwrite(true);
				control.setNetType(((ModuleInfo) entry.getValue()).netType);
				control.setTryCount(1);
				control.setTaskType(1);
				// Modules stored in memory pass their size here, matching onSuccess reading
				// info.getData().
				if (2 == ((ModuleInfo) entry.getValue()).storeType)
				{
					control.setToMemSize(((ModuleInfo) entry.getValue()).size);
				}
				control.setAuto(true);

				// The task id is recorded so callbacks can find the module; callbacks block on
				// lock until this loop ends.
				String taskId = downloadService.upDownLoad(((ModuleInfo) entry.getValue()).url, path, control, downloadCallback);
				taskIdToModuleId.put(taskId, ((ModuleInfo) entry.getValue()).id);

				QualityStats.increment("7000");
				ModuleUpdateLog.debug("moduleDownload,path:" + path + ",url:" + ((ModuleInfo) entry.getValue()).url);
			}

			// Needed when every module was settled inside the loop, since no callback will follow.
			// With an empty map, 0 equals size 0 and completion is queued at once.
			checkAllFinished();
		}
	}
}

/**
 * Reports one DownloadFileInfo per module, keyed by module id, then classifies the round. No
 * successes gives STATE_NONE_UPDATED, an empty map included; all succeeding gives
 * STATE_ALL_UPDATED; otherwise STATE_PARTIAL_UPDATED. E.g. 2 of 3 gives PARTIAL.
 */
private void moduleComplete()
{
	ModuleUpdateLog.debug("moduleComplete");

	HashMap info = new HashMap();

	synchronized (lock)
	{
		int i = 0;
		for (Iterator iterator = modules.entrySet()
				.iterator(); iterator.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iterator
					.next();

			// Status 1 becomes 0 in the callback's result field; every other status becomes 1.
			IModuleUpdateCallBack.DownloadFileInfo fileInfo = new IModuleUpdateCallBack.DownloadFileInfo(((ModuleInfo) entry.getValue()).name, ((ModuleInfo) entry.getValue()).versionCode, ((ModuleInfo) entry.getValue()).description, ((ModuleInfo) entry.getValue()).md5, ((ModuleInfo) entry.getValue()).expires, ((ModuleInfo) entry.getValue()).size, ((ModuleInfo) entry.getValue()).storeType, ((ModuleInfo) entry.getValue()).updateType, ((ModuleInfo) entry.getValue()).status == 1 ? 0 : 1, ((ModuleInfo) entry.getValue()).statusMessage, ((ModuleInfo) entry.getValue()).path, ((ModuleInfo) entry.getValue()).data);

			info.put(String.valueOf(((ModuleInfo) entry.getValue()).id), fileInfo);

			if (1 == ((ModuleInfo) entry.getValue()).status)
			{
				i++;
			}

		}

		ModuleUpdateLog.debug("moduleComplete,call callback");
		// Called while lock is held, so download callbacks wait until it returns.
		callback.onComplete(updateState, info);

		if (i == 0)
		{
			stats.updateResult = ModuleUpdateDispatcher.STATE_NONE_UPDATED;
		}
		else if (modules.size() == i)
		{
			stats.updateResult = ModuleUpdateDispatcher.STATE_ALL_UPDATED;
		}
		else
		{
			stats.updateResult = ModuleUpdateDispatcher.STATE_PARTIAL_UPDATED;
		}

		stats.timestamp = Long.toString(System.currentTimeMillis());

		ModuleUpdateDispatcher.getInstance().dispatch(stats);

		// Clearing these lets the next CheckTask start a new round.
		finishedCount = 0;
		downloading = false;
		taskIdToModuleId.clear();

	}
}
}

/**
 * Maps download task id to module id for the current round.
 */
private HashMap taskIdToModuleId;

private HandlerThread workerThread;
UpdateHandler handler;
IRpcController rpcController;
RpcCallback rpcCallback;
String rpcRequestId;
int rpcMode;
int appVersion;
private Integer updateState;
String serverUrl;
String requestParam;
private DownloadCallback downloadCallback;
IUpDownloadSvc downloadService;
IModuleUpdateCallBack callback;
int checkDelay;
/**
 * Modules settled in the current round: downloaded, failed, cancelled, or resolved without a
 * download.
 */
private int finishedCount;

private HashMap modules;
int checkInterval;
/**
 * True from moduleDownload until moduleComplete; CheckTask and moduleParser skip work while it is
 * set.
 */
boolean downloading = false;
Runnable checkTask;

/**
 * Starts the worker thread. HandlerThread.getLooper waits until its looper is ready, so the
 * handler is bound before the constructor returns.
 */
public VersionUpdater(Context context)
{
	ModuleUpdateLog.debug("ModuleUpdater");
	stats = new StatReporter.StatInfo();
	this.context = context;
	lock = new Object();

	this.workerThread = new HandlerThread("HandlerThread--VersionUpdater");

	this.workerThread.start();

	this.handler = new UpdateHandler(this.workerThread.getLooper());

	this.rpcCallback = new RpcCallback();

	this.downloadCallback = new DownloadCallback();
}

/**
 * Clears every queued message and runnable, resets round state, and posts a fresh CheckTask after
 * checkDelay. Calling it again restarts the cycle, and it always returns true.
 */
@Override
public final boolean start()
{
	boolean flag = false;
	ModuleUpdateLog.debug("start");

	synchronized (this.lock)
	{
		finishedCount = 0;
		downloading = false;
		this.handler.removeCallbacksAndMessages(null);

		this.checkTask = new CheckTask(this);

		this.handler.postDelayed(this.checkTask, this.checkDelay);

		QualityStats.increment("1000");

		flag = true;
	}

	return flag;
}

/**
 * Drops queued checks and phase messages and resets round state so a later start begins clean,
 * then pushes the counters.
 */
@Override
public final void stop()
{
	ModuleUpdateLog.debug("stop");
	synchronized (this.lock)
	{
		finishedCount = 0;
		downloading = false;

		handler.removeCallbacksAndMessages(null);

		QualityStats.increment("2000");
	}

	QualityStats.pushQualityData();
}

/**
 * Quits the worker looper, after which the handler processes nothing more; it does not take lock.
 */
@Override
public final void uninit()
{
	this.handler.removeCallbacksAndMessages(null);
	this.handler.getLooper().quit();

	QualityStats.pushQualityData();
}

/**
 * Callers hold lock. E.g. with 2 modules, one cached (count 1) and one downloaded, onSuccess
 * raises the count to 2 and message 3 is sent.
 */
private void checkAllFinished()
{
	if (this.finishedCount == this.modules.size())
	{
		Message message = new Message();
		message.what = 3;
		this.handler.sendMessage(message);
	}
}

}
