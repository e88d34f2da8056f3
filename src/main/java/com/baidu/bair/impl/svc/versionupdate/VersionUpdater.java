/*
 * Runs one app's version-update cycle on a private HandlerThread. Public calls store their
 * arguments in package-private fields and post tasks to the handler, and the static startCheck and
 * startDownload helpers read those fields to issue the RPC and the download. RpcCallback turns the
 * reply into an ApkInfo for the client callback, while DownloadCallback checks the downloaded
 * APK's certificate before reporting success. Both callbacks drop events whose id is not the last
 * one started. rpcController, upDownloadSvc, callback and requestKey are not assigned in this
 * class, so they must be set before check or download.
 */
package com.baidu.bair.impl.svc.versionupdate;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.bair.ext.base.install.InstallInvoker;
import com.baidu.bair.ext.base.misc.codec.Base64;
import com.baidu.bair.ext.svc.rpc.IRpcCallback;
import com.baidu.bair.ext.svc.rpc.IRpcController;
import com.baidu.bair.ext.svc.update.versionupdater.IVersionUpdateCallBack;
import com.baidu.bair.ext.svc.update.versionupdater.IVersionUpdateCallBack.ApkInfo;
import com.baidu.bair.ext.svc.update.versionupdater.IVersionUpdater;
import com.baidu.bair.ext.svc.updownload.IUpDownloadCallBack;
import com.baidu.bair.ext.svc.updownload.IUpDownloadSvc;
import com.baidu.bair.ext.svc.updownload.UpDownloadControl;
import com.baidu.bair.ext.svc.updownload.UpDownloadTaskInfo;
import com.baidu.bair.impl.common.ArgChecker;
import com.baidu.bair.impl.common.SignatureUtils;
import com.baidu.bair.impl.svc.config.ConfigManager;
import com.baidu.bair.impl.svc.moduleupdate.ModuleUpdateDispatcher;
import com.baidu.bair.impl.svc.userknrl.stat.StatReporter.StatInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionUpdater implements IVersionUpdater {

	private Context context;
	private HandlerThread workerThread;
	/**
	 * Bound to workerThread's looper, so every posted task runs one at a time on that thread.
	 */
	Handler handler;
	RpcCallback rpcCallback;
	DownloadCallback downloadCallback;
	IRpcController rpcController;
	IUpDownloadSvc upDownloadSvc;
	IVersionUpdateCallBack callback;

	// rpc要用的参数
	String checkRpcId;
	/**
	 * ConfigManager key under which the reply's tid is saved and from which the next request body
	 * reads it.
	 */
	String requestKey;
	int checkType;
	String checkExtra;
	/**
	 * Positive values set by check lie in 60,000..86,400,000; zero or negative values are kept as
	 * given.
	 */
	int checkInterval;
	/**
	 * Latest check task posted by check, kept so that check and cancelCheck can remove it while it
	 * is still pending.
	 */
	Runnable checkRunnable;
	/**
	 * Shared by the reply parser, which sets tid and checkTime, and by the download callbacks,
	 * which set finishTime and state before dispatching it.
	 */
	StatInfo statInfo;

	private final class RpcCallback implements IRpcCallback {
		/**
		 * Each handled failure (nonzero "e", zero "s", a URL decode error or a JSON error) returns
		 * the ApkInfo with isNeedUpdate false; only a full parse sets it true along with the
		 * details.
		 */
		private ApkInfo parseApkInfo(String value) {
			ApkInfo result = new ApkInfo();
			try {
				JSONObject res = new JSONObject(value).getJSONObject("r");
				if (res == null) {
					VersionUpdateLog.logDebug("rpc listener parser,apk json object is null,info:" + value);
					result.setIsNeedUpdate(false);
					return result;
				}

				if (res.getInt("e") != 0) {
					VersionUpdateLog.logDebug("rpc listener parser,e!=0");
					result.setIsNeedUpdate(false);
					return result;
				}

				if (res.getInt("s") == 0) {
					VersionUpdateLog.logDebug("rpc listener parser,s==0,do not need update");
					result.setIsNeedUpdate(false);
					return result;
				}

				int tid = res.getInt("tid");
				VersionUpdateLog.logDebug("rpc listener parser,tid:" + tid);
				statInfo.tid = Integer.toString(tid);
				statInfo.checkTime = Long.toString(System.currentTimeMillis());
				ConfigManager.getInstance().setInt(requestKey, tid);
				String url = null;
				try {
					url = URLDecoder.decode(res.getString("u"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					VersionUpdateLog.logError("rpc listener parser,url decode exception,"
							+ e.getMessage());
					result.setIsNeedUpdate(false);
					return result;
				}
				result.setIsNeedUpdate(true);
				// The "d" field is Base64-decoded into a String with the default charset, and the
				// last argument is the constant 1.
				result.setDetail(res.getString("h"), res.getLong("t"),
						res.getInt("sz"), res.getInt("it"),
						res.getString("v"), new String(
								Base64.decodeBase64(res.getString("d")
										.getBytes())), url, 1);
			} catch (JSONException e) {
				VersionUpdateLog.logError("rpc listener parser,exception,"
						+ e.getMessage());
				result.setIsNeedUpdate(false);
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void onResult(String id, int code, byte[] result) {
			QualityStats.report();

			if (checkRpcId == null || !checkRpcId.equalsIgnoreCase(id))
				return;

			switch (code) {
			case 0: { // request success
				VersionUpdateLog.logDebug("rpc listener success");
				if (result == null) {
					VersionUpdateLog.logError("rpc listener success,result is null");
					callback.onCheckFailure(90003,
							"RpcResponseNull");
					QualityStats.increment("1200");
					break;
				}

				String jsonBody = new String(result);
				ApkInfo apkObj = parseApkInfo(jsonBody);

				// Also called when the parse found no update or failed, so the client must read
				// isNeedUpdate; 1100 counts every parsed reply either way.
				callback.onCheckSuccess(apkObj);
				QualityStats.increment("1100");
				break;
			}

			case 1: // request time out
				VersionUpdateLog.logError("rpc listener timeout");
				callback.onCheckFailure(90003,
						"RpcNetTimeout");
				QualityStats.increment("1200");
				break;

			case 2: // response error
				VersionUpdateLog.logError("rpc listener response error");
				callback.onCheckFailure(90003,
						"RpcResponseError");
				QualityStats.increment("1200");
				break;

			case 3:
				VersionUpdateLog.logError("rpc listener net interrupt");
				callback.onCheckFailure(90003,
						"RpcNetInterrupt");
				QualityStats.increment("1200");
				break;

			case 4:
				VersionUpdateLog.logDebug("rpc listener cancel");
				callback.onCheckCancel();
				QualityStats.increment("1300");
				break;

			case 5:
				VersionUpdateLog.logError("rpc listener other error");
				callback.onCheckFailure(90003,
						"RpcOtherError");
				QualityStats.increment("1200");
				break;

			default:
				break;
			}
		}
	}

	int netType;
	/**
	 * Id of the last started download; callbacks carrying other ids are ignored, and
	 * cancelDownload cancels this id.
	 */
	String downloadTaskId;
	String downloadUrl;
	String downloadPath;

	private final class DownloadCallback implements IUpDownloadCallBack {
		@Override
		public void onStart(UpDownloadTaskInfo info) {
			if (downloadTaskId == null
					|| !downloadTaskId.equalsIgnoreCase(info.getTaskId()))
				return;

			QualityStats.report();
			VersionUpdateLog.logDebug("download listener start");
			callback.onDownloadStart();
		}

		@Override
		public void onSuccess(UpDownloadTaskInfo info) {
			if (downloadTaskId == null
					|| !downloadTaskId.equalsIgnoreCase(info.getTaskId()))
				return;

			VersionUpdateLog.logDebug("download listener success,"
					+ info.getPath());

			// do check signature
			boolean isPass = false;
			// Compares the Base64 certificate of the installed app with that of the downloaded
			// archive. A debuggable app skips the comparison and passes; otherwise both must be
			// non-null and equal.
			String selfSignature = SignatureUtils.getCertificateBase64(SignatureUtils
					.getInstalledSignatures(context, context.getPackageName()));

			String apkSignature = SignatureUtils
					.getCertificateBase64(SignatureUtils.getArchiveSignatures(context,
							info.getPath()));

			VersionUpdateLog.logDebug("SELF SIGN BASE64:" + selfSignature);
			VersionUpdateLog.logDebug("APK SIGN BASE64:" + apkSignature);
			// debug 版本无签名校验
			if (SignatureUtils.isDebuggable(context)) {
				isPass = true;
				VersionUpdateLog.logDebug("DEBUG : do not check signature");
			} else {
				if (apkSignature != null && selfSignature != null && apkSignature.equals(selfSignature)) {
					isPass = true;
					VersionUpdateLog.logDebug("signature matches");
				} else {
					VersionUpdateLog.logDebug("signature not matches");
				}
			}
			// Both outcomes stamp finishTime and dispatch statInfo. A pass reports the path,
			// counts 2100 and sets STATE_ALL_UPDATED; a mismatch reports 90005, counts 2200 and
			// sets STATE_NONE_UPDATED.
			if (isPass) {
				callback.onDownloadSuccess(info.getPath());
				QualityStats.increment("2100");
				statInfo.finishTime = Long.toString(System.currentTimeMillis());
				statInfo.state = ModuleUpdateDispatcher.STATE_ALL_UPDATED;
				ModuleUpdateDispatcher.getInstance().dispatch(statInfo);
			} else {
				callback.onDownloadFailure(90005, "signature not matches");
				QualityStats.increment("2200");
				statInfo.finishTime = Long.toString(System.currentTimeMillis());
				statInfo.state = ModuleUpdateDispatcher.STATE_NONE_UPDATED;
				ModuleUpdateDispatcher.getInstance().dispatch(statInfo);
			}
		}

		/**
		 * Names download error codes 1 to 8; any code outside that range gets the same name as 8.
		 */
		private String errorMessage(int error) {
			switch (error) {
			case 1:
				return "DownloadNetwrokInterrupt";
			case 2:
				return "DownloadNetwrokTimeout";
			case 3:
				return "DownloadResponseError";
			case 4:
				return "DownloadIOError";
			case 5:
				return "DownloadNettypeError";
			case 6:
				return "DownloadTaskInvalied";
			case 7:
				return "DownloadInvalidUrl";
			case 8:
				return "DownloadUnknowError";

			default:
				return "DownloadUnknowError";
			}
		}

		@Override
		public void onFailure(UpDownloadTaskInfo info) {
			if (downloadTaskId == null
					|| !downloadTaskId.equalsIgnoreCase(info.getTaskId()))
				return;

			VersionUpdateLog.logError("download listener faile,"
					+ errorMessage(info.getErrCode()));
			// Uses the same 90005 code as a signature mismatch, so only the message tells the two
			// apart.
			callback.onDownloadFailure(
					90005,
					errorMessage(info.getErrCode()));
			QualityStats.increment("2200");
			statInfo.finishTime = Long.toString(System.currentTimeMillis());
			statInfo.state = ModuleUpdateDispatcher.STATE_NONE_UPDATED;
			ModuleUpdateDispatcher.getInstance().dispatch(statInfo);
		}

		@Override
		public void onCancel(UpDownloadTaskInfo info) {
			if (downloadTaskId == null
					|| !downloadTaskId.equalsIgnoreCase(info.getTaskId()))
				return;

			VersionUpdateLog.logDebug("download listener cancel,"
					+ info.getPath());
			callback.onDownloadCancel();
			QualityStats.increment("2300");
			statInfo.finishTime = Long.toString(System.currentTimeMillis());
			statInfo.state = ModuleUpdateDispatcher.STATE_UNKNOWN;
			ModuleUpdateDispatcher.getInstance().dispatch(statInfo);
		}

		@Override
		public void onProgress(UpDownloadTaskInfo info) {
			if (downloadTaskId == null
					|| !downloadTaskId.equalsIgnoreCase(info.getTaskId()))
				return;

			callback.onDownloadProgress(info.getBytes(), info.getFileSize(),
					info.getSpeed());
		}
	}

	// sends the version check request
	static void startCheck(VersionUpdater updater) {
		// Each call overwrites checkRpcId with the new call's id, so replies to an earlier call
		// are dropped by the id filter in onResult; 1000 counts each request sent.
		VersionUpdateLog.logDebug("check_");
		byte[] body = VersionUpdateProtocol.makeRequestBody(updater.requestKey,
				updater.checkType, updater.checkExtra);
		updater.checkRpcId = updater.rpcController.RpcAsyncCall("4", body, 4094,
				updater.rpcCallback, 50000L);
		VersionUpdateLog.logDebug("check_," + updater.checkRpcId);
		updater.callback.onCheckStart();
		QualityStats.increment("1000");
	}

	// starts downloading the apk to the requested path
	static void startDownload(VersionUpdater updater) {
		// Overwrites the target file, tries once and uses the net type from download. Replacing
		// downloadTaskId puts events from an older task outside the id filter, and 2000 counts
		// each start.
		VersionUpdateLog.logDebug("download_");
		UpDownloadControl control = new UpDownloadControl();
		control.setOverwrite(true);
		control.setNetType(updater.netType);
		control.setTryCount(1);
		control.setTaskType(1);
		updater.downloadTaskId = updater.upDownloadSvc.upDownLoad(updater.downloadUrl,
				updater.downloadPath, control, updater.downloadCallback);
		VersionUpdateLog.logDebug("download_," + updater.downloadTaskId);
		QualityStats.increment("2000");
	}

	/**
	 * Each updater starts its own HandlerThread, which runs until uninit quits its looper; the two
	 * callbacks are created once and reused for every check and download.
	 */
	public VersionUpdater(Context context) {
		VersionUpdateLog.logDebug("VersionUpdater");
		this.context = context;
		statInfo = new StatInfo();
		workerThread = new HandlerThread("HandlerThread--VersionUpdater"); //$NON-NLS-1$
		workerThread.start();
		handler = new Handler(workerThread.getLooper());
		rpcCallback = new RpcCallback();
		downloadCallback = new DownloadCallback();
	}

	/**
	 * Drops all pending tasks before quitting the looper so none of them run, then pushes the
	 * counters; an RPC or download already issued is not cancelled here.
	 */
	@Override
	public void uninit() {
		VersionUpdateLog.logDebug("uninit");
		handler.removeCallbacksAndMessages(null);
		handler.getLooper().quit();
		QualityStats.report();
	}

	@Override
	public boolean check(int checkType, String extraMsg, int interval) {
		// 间隔型任务先取消due task
		if (checkInterval >= 0)
			handler.removeCallbacks(checkRunnable);
		this.checkType = checkType;
		this.checkExtra = extraMsg;
		// For example, 30,000 becomes 60,000, two days (172,800,000) becomes 86,400,000, and 0 or
		// a negative value is stored unchanged.
		if (interval > 0) {
			checkInterval = (interval < 60000) ? 60000 : interval;
			checkInterval = (checkInterval > 24 * 3600 * 1000) ? (24 * 3600 * 1000)
					: checkInterval;
		} else
			checkInterval = interval;

		// A new task replaces checkRunnable on each call, so only the latest one can be removed
		// later; the method returns true before the request is sent.
		checkRunnable = new PostDelayCheckTask(this);
		handler.post(checkRunnable);
		return true;
	}

	/**
	 * Returns false only before any check has been sent. Otherwise it cancels the last RPC id,
	 * even if its reply has already arrived, and removes the pending check task; checkRpcId is not
	 * cleared.
	 */
	@Override
	public boolean cancelCheck() {
		VersionUpdateLog.logDebug("cancelCheck,"+checkRpcId);
		if (checkRpcId == null) {
			return false;
		} else {
			rpcController.cancel(checkRpcId);
			handler.removeCallbacks(checkRunnable);
			return true;
		}
	}

	/**
	 * Returns false only for a null url; otherwise it cancels the current download, stores the new
	 * arguments, posts a RefreshTask and returns true.
	 */
	@Override
	public boolean download(String url, String path, int netType) {
		ArgChecker.check(url);
		ArgChecker.check(path);
		ArgChecker.check(netType);
		if (url == null) {
			VersionUpdateLog.logError("download,url is null");
			return false;
		}

		cancelDownload();
		downloadUrl = url;
		downloadPath = path;
		this.netType = netType;
		handler.post(new RefreshTask(this));
		return true;
	}

	/**
	 * Returns false only before any download was started; downloadTaskId is not cleared, so later
	 * calls cancel the same id again.
	 */
	@Override
	public boolean cancelDownload() {
		VersionUpdateLog.logDebug("cancelDownload,"+downloadTaskId);
		if (downloadTaskId == null)
			return false;
		upDownloadSvc.cancel(downloadTaskId);
		return true;
	}

	/**
	 * Mode 1 works only on a rooted device, posting InstallApkRootTask, and returns false
	 * otherwise. Mode 2 posts RetryInstallApkRootTask when rooted and otherwise calls
	 * installApkNormal, and any other mode calls installApkNormal. 3000 counts every call. For
	 * example, mode 2 on an unrooted device returns installApkNormal's result and counts 3100 or
	 * 3200 from it.
	 */
	@Override
	public boolean install(String path, int mode) {
		ArgChecker.check(path);
		QualityStats.increment("3000");
		VersionUpdateLog.logDebug("install,path: " + path + ",type:" + mode);
		boolean isOK = true;
		switch (mode) {
		case 1:
			if (InstallInvoker.isDeviceRooted()) {
				handler.post(new InstallApkRootTask(this, path));
			} else {
				isOK = false;
			}
			break;
		case 2:
			if (InstallInvoker.isDeviceRooted()) {
				handler.post(new RetryInstallApkRootTask(this, path));
			} else {
				isOK = InstallInvoker.installApkNormal(context, path);
			}
			break;
		default:
			isOK = InstallInvoker.installApkNormal(context, path);
			break;
		}

		// For rooted installs the posted task has not run yet, so 3100 only counts that the task
		// was queued; the task counts pm's result in 3101/3201 (mode 1) or 3102/3202 (mode 2).
		if (isOK) {
			QualityStats.increment("3100");
		} else {
			QualityStats.increment("3200");
		}

		return isOK;
	}
}
