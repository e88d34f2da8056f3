/*
 * Exposes the antivirus engine to bound clients through an AIDL binder whose calls forward to the
 * ScanManager singleton, to VirusLibUpdater for library updates, and to RiskListUtil over the
 * manager's risk and ignored-risk lists for risk queries. onCreate prepares that singleton before
 * onBind can hand out the binder. It hooks the manager into AppInfoManager's observers and starts
 * two scan worker threads. It then makes sure a local scan library is present, initializes the
 * scan SDK and risk data, and loads saved data. Destroying the service ends its whole process.
 */
package com.baidu.dusecurity.module.antivirus.model.scan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import com.baidu.dusecurity.module.antivirus.model.data.RiskDataManager;
import com.baidu.dusecurity.module.antivirus.model.data.RiskListUtil;
import com.baidu.dusecurity.module.antivirus.model.update.VirusLibUpdater;
import com.baidu.dusecurity.util.ServiceWatcher;
import com.baidu.dusecurity.util.StatsReporter;
import com.baidu.dusecurity.util.appinfo.AppInfoManager;
import com.baidu.security.scansdk.SDKDetail;
import com.baidu.security.scansdk.localscan.LocalScanLibUtil;
import com.baidu.sw.log.SwLog;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

public class AntivirusService extends Service {

	/**
	 * Binder stub handed to every client from onBind; each method fetches the ScanManager
	 * singleton on every call rather than keeping a reference.
	 */
	private final IAntivirusService.Stub binder = new IAntivirusService.Stub() {
		@Override
		public final int scanAll(int type, IScanCallback con) {
			SwLog.debug();
			// A null file list asks ScanManager to scan without a caller-given file set; scanFiles
			// below passes the client's list through the same scan method.
			return ScanManager.getInstance(getApplicationContext()).scan(null, con, type);
		}

		@Override
		public final int scanFiles(List files, IScanCallback con, int type) {
			SwLog.debug();
			return ScanManager.getInstance(getApplicationContext()).scan(files, con, type);
		}

		@Override
		public final void pauseScan(int type) {
			ScanManager.getInstance(getApplicationContext()).pauseScan(type);
		}

		@Override
		public final void resumeScan(int type) {
			ScanManager.getInstance(getApplicationContext()).resumeScan(type);
		}

		@Override
		public final boolean registerListener(IScanListener listener) {
			return ScanManager.getInstance(getApplicationContext()).registerListener(listener);
		}

		@Override
		public final boolean unregisterListener(IScanListener listener) {
			return ScanManager.getInstance(getApplicationContext()).unregisterListener(listener);
		}

		@Override
		public final boolean handleRisk(Risk r, boolean isCloudVirus, boolean cleanFile) {
			return ScanManager.getInstance(getApplication()).handleRisk(r, isCloudVirus, cleanFile);
		}

		@Override
		public final boolean removeRisk(Risk r, boolean cleanFile) {
			return ScanManager.getInstance(getApplication()).removeRisk(r);
		}

		@Override
		public final int updateVirusLib(boolean isSync) {
			return VirusLibUpdater.update(getApplicationContext(), isSync);
		}

		@Override
		public final int getRiskCount(int type, int vType) {
			// Counts are taken over the manager's riskList field, read directly, and filtered by
			// type and vType inside RiskListUtil; getRisks filters the same list, and the ignored
			// variants use ignoredRiskList.
			return RiskListUtil.countRisks(ScanManager.getInstance(getApplication()).riskList, type, vType);
		}

		@Override
		public final List getRisks(int type, int vType) {
			return RiskListUtil.filterRisks(ScanManager.getInstance(getApplication()).riskList, type, vType);
		}

		@Override
		public final int getIgnoredRiskCount(int type, int vType) {
			return RiskListUtil.countRisks(ScanManager.getInstance(getApplication()).ignoredRiskList, type, vType);
		}

		@Override
		public final List getIgnoredRisks(int type, int vType) {
			return RiskListUtil.filterRisks(ScanManager.getInstance(getApplication()).ignoredRiskList, type, vType);
		}

		@Override
		public final boolean setRecognizingPriority(int recognizingPriority) {
			return ScanManager.getInstance(getApplication()).setRecognizingPriority(recognizingPriority);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		SwLog.verbose();
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		SwLog.verbose();
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SwLog.verbose();
		// START_NOT_STICKY means that if the system kills the process, the service is not
		// recreated unless new start intents are pending.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		SwLog.verbose();
		super.onCreate();
		// appInfoManager is assigned here first because the observer registration below reads it
		// from the manager.
		ScanManager scanManager = ScanManager.getInstance(getApplicationContext());
		scanManager.appInfoManager = AppInfoManager.getInstance(scanManager.context);
		AppInfoManager appInfoManager = scanManager.appInfoManager;
		// The static instance is read directly; when it is null the manager is not registered as
		// an observer and only a warning is logged.
		ScanManager observer = ScanManager.instance;
		if (observer != null) {
			// register the scan manager as an observer only once
			synchronized (appInfoManager.observers) {
				// Holding the observers lock across both the search and the add stops two
				// concurrent registrations from each missing the other; entries match by identity
				// of the referenced object.
				Iterator it = appInfoManager.observers.iterator();
				while (true) {
					if (!it.hasNext()) {
						appInfoManager.observers.add(new AppInfoManager.ObserverRef(observer));
						break;
					} else if (((AppInfoManager.ObserverRef) it.next()).ref.get() == observer) {
						break;
					}
				}
			}
		} else {
			SwLog.warn();
		}
		// Two pool threads and two runnables: each thread gets one ScanTaskRunnable, named
		// ScanTaskRunnable0 and ScanTaskRunnable1.
		scanManager.scanExecutor = Executors.newFixedThreadPool(2);
		for (int i = 0; i < 2; i++) {
			scanManager.scanExecutor.execute(scanManager.new ScanTaskRunnable("ScanTaskRunnable" + i));
		}
		LocalScanLibUtil.getCurrentLibraryPath(scanManager.context);
		SwLog.info();
		String md5 = LocalScanLibUtil.getCurrentLibraryPath(scanManager.context);
		// When no current library path comes back (null or empty), the local scan library is
		// initialized before the SDK is set up.
		if (TextUtils.isEmpty(md5)) {
			LocalScanLibUtil.initLocalScanLibrary(scanManager.context);
		}
		// The two SDK settings are applied before sdkInit, and RiskDataManager is initialized
		// before the manager loads its data.
		SDKDetail.setUserExperienceFlag(scanManager.context, true);
		SDKDetail.setDebugableAndIsOnLineServer(false, true);
		SDKDetail.sdkInit(scanManager.context);
		RiskDataManager.init(scanManager.context);
		scanManager.loadData();
		StatsReporter.report(getApplicationContext());
		ServiceWatcher.watch(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SwLog.verbose();
		// Ends the whole process, not just the service, so the worker threads and all singleton
		// state go with it; a later bind starts over in onCreate.
		Process.killProcess(Process.myPid());
	}
}
