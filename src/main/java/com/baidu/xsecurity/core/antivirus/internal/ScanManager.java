/*
 * Keeps one ScanManager per process that queues scan sessions, runs them on two worker threads and
 * tracks two risk lists. One list holds risks the user has ignored, loaded from IgnoredRiskStore;
 * the other holds risky findings not yet ignored. A worker takes a queued ScanSession, collects
 * its targets and starts either the cloud engine or the local engine, then blocks on the session's
 * latch until it finishes. updateRisk merges each reported risk into the lists, and package
 * broadcasts, ignore/unignore and deletion move entries between the lists and the store. Every
 * change that is reported goes to the registered RiskChangeListeners.
 */
package com.baidu.xsecurity.core.antivirus.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.security.scansdk.SDKDetail;
import com.baidu.security.scansdk.cloudscan.CloudScanEngine;
import com.baidu.security.scansdk.localscan.LocalScanLibUtil;
import com.baidu.security.scansdk.localscan.Task;
import com.baidu.xsecurity.common.util.app.AppUtils;
import com.baidu.xsecurity.common.util.apps.AppManager;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.file.MediaFileDeleter;
import com.baidu.xsecurity.core.antivirus.AVScanListener;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.RiskChangeListener;
import com.baidu.xsecurity.core.antivirus.RiskFilter;
import com.baidu.xsecurity.core.antivirus.internal.util.ScanUtil;
import com.baidu.xsecurity.core.antivirus.storage.IgnoredRiskStore;
import com.baidu.xsecurity.core.antivirus.storage.RiskCleaner;
import com.baidu.xsecurity.core.antivirus.storage.RiskUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class ScanManager {
    private Context context;
    /**
     * Broadcasts and register/unregister all lock this object, so one broadcast's begin/finish
     * pair cannot overlap with another.
     */
    private final RemoteCallbackList listeners = new RemoteCallbackList();
    /**
     * Sessions wait here in their natural ordering until a worker's take() removes one.
     */
    private PriorityBlockingQueue pendingTasks = new PriorityBlockingQueue();
    /**
     * Sessions a worker has taken, until that worker finishes them; cancelTask and isScanAllowed
     * read this list.
     */
    public CopyOnWriteArrayList runningTasks = new CopyOnWriteArrayList();
    /**
     * Risky findings that are not ignored; updateRisk, setRiskIgnored and uninstallRisk add and
     * remove entries.
     */
    private CopyOnWriteArrayList pendingRisks = new CopyOnWriteArrayList();
    /**
     * Ignored risks: filled from IgnoredRiskStore at start and by setRiskIgnored(true), and
     * entries leave through deleteRisk.
     */
    public CopyOnWriteArrayList risks = new CopyOnWriteArrayList();
    /**
     * Incremented when a worker takes a session and decremented when it is done; quitLooper stops
     * the handler thread only at zero.
     */
    private AtomicInteger activeScanCount = new AtomicInteger(0);
    /**
     * Guards creation and quitting of handlerThread, which getLooper and quitLooper share.
     */
    private final Object threadLock = new Object();
    private ExecutorService executor;
    private HandlerThread handlerThread;
    public RiskFilter remoteService;
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile ScanManager instance = null;

    private ScanManager(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * Double-checked locking; the context is used only by the call that creates the instance, and
     * later calls ignore it.
     */
    public static ScanManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager(context);
                }
            }
        }

        return instance;
    }

    private void init() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        context.registerReceiver(new PackageChangeReceiver(), intentFilter);
        // Each of the two threads runs an endless ScanTaskRunnable, so at most two sessions scan
        // at the same time.
        executor = Executors.newFixedThreadPool(2);

        for (int i = 0; i < 2; ++i) {
            executor.execute(new ScanTaskRunnable("ScanTaskRunnable" + i));
        }

        // init local sdk
        LocalScanLibUtil.getCurrentLibraryPath(context);
        DebugLog.info();
        // The local scan library is initialised only when no current library path is recorded.
        if (TextUtils.isEmpty(LocalScanLibUtil.getCurrentLibraryPath(context))) {
            LocalScanLibUtil.initLocalScanLibrary(context);
        }

        // init sdk
        SDKDetail.setUserExperienceFlag(context, true);
        SDKDetail.setDebugableAndIsOnLineServer(false, true);
        SDKDetail.sdkInit(context);

        // Cleanup runs before loadRisks, so the ignored list is read after the cleaner has changed
        // the store.
        RiskCleaner.cleanupRisks(context);

        loadRisks();
    }

    private void loadRisks() {
        risks.clear();

        // The local list shadows the field, so the loop must write through this.risks.
        List<Risk> risks = IgnoredRiskStore.loadIgnoredRisks(context);
        for (Risk risk : risks) {
            this.risks.add(risk);
        }
    }

    /**
     * Worker loop: takes one session at a time and stays with it until the session finishes or is
     * abandoned.
     */
    final class ScanTaskRunnable implements Runnable {
        private String threadName;

        public ScanTaskRunnable(String name) {
            threadName = name;
        }

        @Override
        public final void run() {
            while (true)
                try {
                    new StringBuilder("Scan thread ---->").append(threadName).append(Thread.currentThread().getId());
                    DebugLog.debug();

                    // Blocks until a session is queued. An interrupt here is caught at the bottom,
                    // before any counting, so the counters stay balanced and the loop continues.
                    ScanSession session = (ScanSession) pendingTasks.take();
                    // The session is counted and listed as running before the cancel check, so
                    // cancelTask can find it and quitLooper will not stop the thread while it is
                    // handled.
                    activeScanCount.getAndIncrement();
                    runningTasks.add(session);

                    // A session already marked canceled skips all work; it is only un-counted and
                    // delisted below.
                    if (!session.canceled) {
                        DebugLog.debug();
                        session.initLocalEngine();

                        DebugLog.debug();
                        // The handler runs on the looper of the session's riskCache, and session
                        // messages are posted through it.
                        session.handler = session.new ScanHandler(session.riskCache.getLooper());

                        DebugLog.debug();
                        session.labels = session.collectTargets(session.appContext, session.paths, session.scanType);

                        DebugLog.debug();
                        // An empty or null target map is handled like a cancel: message 9 is sent
                        // at once and message 5 after 100 ms, and the worker then moves on without
                        // waiting on the latch.
                        if ((session.labels == null) || (session.labels.isEmpty())) {
                            DebugLog.debug();
                            session.canceled = true;
                        }

                        if (session.canceled) {
                            session.handler.sendEmptyMessage(9);
                            session.handler.sendEmptyMessageDelayed(5, 100L);
                            new StringBuilder("before  MSG_ON_LOCALSCAN_END").append(session.canceled);
                            DebugLog.debug();
                        } else {
                            DebugLog.debug();
                            // Copies the target keys; both engines scan this list of paths.
                            session.pendingPaths = new ArrayList(session.labels.keySet());

                            // ScanUtil.canScan selects the cloud engine, with 5000 ms connect and
                            // read timeouts and a segment size of 50, or else the local engine. In
                            // both cases the session is passed in as the callback.
                            if (ScanUtil.canScan(session.appContext)) {
                                session.handler.sendEmptyMessage(9);
                                session.cloudEngine = new CloudScanEngine(session.appContext, session);
                                session.cloudEngine.setConnectTimeout(5000);
                                session.cloudEngine.setReadTimeout(5000);
                                session.cloudEngine.setSegmentScanNum(50);
                                session.cloudEngine.scan(session.pendingPaths, true);
                            } else {
                                DebugLog.debug();
                                session.handler.sendEmptyMessage(9);
                                session.localPaths = session.pendingPaths;
                                session.localTask = Task.createTask(session.appContext, 1, session.localPaths,session);
                                int scanResult =session.localEngine.scanTask(session.localTask);
                                DebugLog.debug();

                                // A local scan result of 3 ends the session at once through
                                // sendEndMessage; any other result leaves the end to later
                                // callbacks.
                                if (scanResult == 3) {
                                    session.sendEndMessage();
                                }
                            }

                            // The worker blocks until the session counts the latch down. An
                            // interrupt during await is swallowed, and the session is then
                            // un-counted as if it had finished.
                            if (!session.finished) {
                                session.finishLatch = new CountDownLatch(1);
                                try {
                                    // Checked again once the latch is set: a session that finished
                                    // in between found no latch to count down.
                                    if (!session.finished) {
                                        session.finishLatch.await();
                                    }
                                } catch (InterruptedException localInterruptedException) {
                                }
                            }
                        }

                    }
                    // Reached for canceled, empty and finished sessions alike, so each take is
                    // matched by exactly one decrement and one removal.
                    activeScanCount.getAndDecrement();
                    runningTasks.remove(session);
                } catch (InterruptedException localInterruptedException1) {
                }
        }
    }

    /**
     * Registered for added, removed and replaced packages, but added packages fall through with no
     * action.
     */
    private final class PackageChangeReceiver extends BroadcastReceiver {
        private PackageChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A removed package loses its pending entry and its ignored entry, its store entry is
            // removed by package name, and each removal is notified.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String pgkName = intent.getData().getSchemeSpecificPart();
                uninstallRisk(pgkName, true);
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                String pgkName = intent.getData().getSchemeSpecificPart();
                Context appContext = ScanManager.this.context;
                // A replaced package that is not this app loses only its ignored entry, with
                // notification, while pendingRisks stays unchanged. An empty name also reaches
                // deleteRisk, which matches nothing because it skips entries with empty names.
                if (TextUtils.isEmpty(pgkName) || !pgkName.equals(appContext.getPackageName())) {
                    deleteRisk(pgkName, true, true);
                }
            }
        }
    }

    /**
     * Wraps the list in a new ScanSession and queues it. The return value is the session id, or -1
     * when the queue does not accept it.
     */
    public final int submitScan(List list, AVScanListener listener,int flags) {
        ScanSession localScanSession = new ScanSession(context, flags, listener, list);

        boolean boo = pendingTasks.add(localScanSession);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("scanList result").append(boo).append("TaskId ").append(localScanSession.sessionId);
        DebugLog.debug();

        return boo ? localScanSession.sessionId : -1;
    }

    /**
     * Looks for the id among running sessions first, then among queued ones. An unknown id does
     * nothing, and a second cancel of a running session only logs.
     */
    public final synchronized void cancelTask(int taskId) {
        DebugLog.debug();
        Iterator localIterator1;

        for (ScanSession session : (CopyOnWriteArrayList<ScanSession>) runningTasks) {
            if (session.sessionId == taskId) {
                StringBuilder sb = new StringBuilder();
                sb.append("cancelTask ");
                sb.append(session.sessionId);
                DebugLog.info();

                if (!session.canceled) {
                    session.canceled = true;

                    // A session whose engine has not started yet gets only the flag; the worker
                    // checks that flag after collecting targets and ends the session itself.
                    if (session.cloudEngine != null) {
                        DebugLog.info();
                        session.cloudEngine.cancelScan();
                    }

                    // When a local task exists it is canceled. Otherwise message 6 is posted, but
                    // only once the worker has created the handler.
                    if (session.localTask != null) {
                        DebugLog.info();
                        session.localTask.cancel();
                    } else {
                        DebugLog.info();
                        if (session.handler != null) {
                            session.handler.sendEmptyMessage(6);
                        }
                    }
                    StringBuilder localStringBuilder1 = new StringBuilder();
                    localStringBuilder1.append("on user cacel scan task, id:").append(session.sessionId);
                    DebugLog.debug();
                }
                DebugLog.debug();
                return;
            }

        }
        // A queued session is simply removed, so no listener callback is ever sent for it.
        localIterator1 = pendingTasks.iterator();

        while (localIterator1.hasNext()) {
            ScanSession localScanSession = (ScanSession) localIterator1.next();
            if (localScanSession.sessionId == taskId) {
                DebugLog.debug();
                localIterator1.remove();
                break;
            }
        }
    }

    /**
     * Lazily starts the shared "AntivirusCore" thread. HandlerThread.getLooper waits until the
     * thread has prepared its looper.
     */
    public final Looper getLooper() {
        synchronized (threadLock) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("AntivirusCore");
                handlerThread.start();
            }

            return handlerThread.getLooper();
        }
    }

    /**
     * Quits only when no scan is active and a thread exists; otherwise returns false. Clearing the
     * field lets the next getLooper start a fresh thread.
     */
    public final synchronized boolean quitLooper() {
        synchronized (threadLock) {
            if ((activeScanCount.get() == 0) && (handlerThread != null)) {
                boolean result = handlerThread.quit();
                handlerThread = null;
                return result;
            }

            return false;
        }
    }

    /**
     * Returns the risk to keep for a reported finding. An installed app that remoteService
     * whitelists gets riskType 0 and is not notified. A match in the ignored list is marked
     * ignored, takes over the stored ignoreDate, and is not notified. Otherwise the finding is
     * reconciled with pendingRisks.
     */
    protected final synchronized Risk updateRisk(Risk risk) {
        if ((risk.isApp) && (AppManager.getInstance(context).getAppInfo(risk.packageName) != null) && (isRemoteRisk(risk))) {
            risk.riskType = 0;
        } else {
            boolean isExisted = false;
            Iterator localIterator = risks.iterator();

            while (localIterator.hasNext()) {
                Risk r = (Risk) localIterator.next();
                if (((risk.isApp) && (r.isApp) && (risk.packageName != null) && (risk.packageName.equals(r.packageName))) || ((!risk.isApp) && (!r.isApp) && (risk.filePath != null) && (risk.filePath.equals(r.filePath)))) {
                    isExisted = true;
                    risk.ignored = true;
                    risk.ignoreDate = r.ignoreDate;
                    break;
                }
            }

            if (!isExisted) {
                localIterator = pendingRisks.iterator();
                while (localIterator.hasNext()) {
                    Risk r = (Risk) localIterator.next();

                    // i is 1 when both are apps with the same package name, or both are files with
                    // the same path. For example, if the new com.x finding is unverified and the
                    // pending com.x is verified, the pending one is notified and returned.
                    int i = (((!risk.isApp) || (!(r.isApp)) || (!(r.packageName.equals(risk.packageName)))) ? 0 : 1) | (((!risk.isApp) && (!r.isApp) && (r.filePath.equals(risk.filePath))) ? 1 : 0);

                    if (i != 0) {
                        if ((!risk.verified) && (r.verified)) {
                            StringBuilder localStringBuilder = new StringBuilder();
                            localStringBuilder.append("no risk change:  ").append(r.toString());
                            DebugLog.debug();
                            notifyRiskChange(r);
                            return r;
                        } else {
                            // The older pending entry is dropped. If the new finding is not risky,
                            // it is not added back but is still notified, so a clean rescan clears
                            // the pending entry.
                            pendingRisks.remove(r);
                        }
                        break;
                    }

                }

                if (risk.isRisky()) {
                    pendingRisks.add(risk);
                }

                notifyRiskChange(risk);
            }

        }

        return risk;
    }

    /**
     * Searches only the ignored list, and the argument may match either a package name or a file
     * path.
     */
    public final boolean hasRisk(String pkgName) {
        if (pkgName != null) {
            for (Iterator localIterator = risks.iterator(); localIterator.hasNext(); ) {
                Risk localRisk = (Risk) localIterator.next();
                if ((pkgName.equals(localRisk.packageName)) || (pkgName.equals(localRisk.filePath))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes only the first pending match, flagged as removed and notified, then deletes the
     * matching ignored entry. byPackage chooses how the store entry is removed.
     */
    final void uninstallRisk(String pkgNameOrPath, boolean byPackage) {
        Iterator iterator = pendingRisks.iterator();
        do {
            if (!iterator.hasNext())
                break;
            Risk risk = (Risk) iterator.next();
            if (risk.isApp && !TextUtils.isEmpty(risk.packageName) && risk.packageName.equals(pkgNameOrPath) || !risk.isApp && !TextUtils.isEmpty(risk.filePath) && risk.filePath.equals(pkgNameOrPath)) {
                pendingRisks.remove(risk);
                risk.removed = true;
                notifyRiskChange(risk);
                break;
            }
        } while (true);
        deleteRisk(pkgNameOrPath, byPackage, true);
    }

    /**
     * Removes the first ignored entry whose package name (for apps) or path (for files) equals the
     * argument. Iteration runs over a copy-on-write snapshot, so the removal does not disturb the
     * loop.
     */
    final void deleteRisk(String pkgNameOrPath, boolean byPackage, boolean notify) {
        Iterator iterator = risks.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }

            Risk r = (Risk) iterator.next();
            if ((r.isApp) && (!TextUtils.isEmpty(r.packageName)) && (r.packageName.equals(pkgNameOrPath)) || (!r.isApp) && (!TextUtils.isEmpty(r.filePath)) && (r.filePath.equals(pkgNameOrPath))) {
                risks.remove(r);

                // byPackage selects whether the store entry is removed by package name or by path.
                if (byPackage) {
                    IgnoredRiskStore.removeByPkg(context, pkgNameOrPath);
                } else {
                    IgnoredRiskStore.removeByPath(context, pkgNameOrPath);
                }

                if (notify) {
                    r.removed = true;
                    notifyRiskChange(r);
                }
                break;
            }
        } while (true);
    }

    /**
     * A null risk returns false. For an app, only the uninstall result counts, and the lists are
     * not touched here.
     */
    public final boolean removeRisk(Risk risk) {
        boolean isSuccess = false;

        if (risk != null) {
            isSuccess = true;
            if (risk.isApp) {
                isSuccess = uninstallApp(risk);
            } else {
                File localFile = new File(risk.filePath);
                // A missing file counts as success. Otherwise success needs either File.delete or
                // the MediaFileDeleter fallback to work.
                if ((localFile.exists()) && (!localFile.delete()) && (!new MediaFileDeleter(context.getContentResolver(), localFile).delete())) {
                    isSuccess = false;
                }

                // The lists and the store are cleaned whether or not the file was deleted, with
                // the store entry matched by path.
                uninstallRisk(risk.isApp ? risk.packageName : risk.filePath, false);
            }
        }

        return isSuccess;
    }

    /**
     * Any exception from the uninstall call is swallowed and reported as false.
     */
    private boolean uninstallApp(Risk risk) {
        final boolean[] result = new boolean[1];
        result[0] = false;
        try {
            result[0] = AppUtils.uninstallPackage(context, risk.packageName);
        } catch (Exception ignored) {
        }

        return result[0];
    }

    /**
     * Only scanType 16 can be refused, and only when a running session has neither bit 0x4 nor 0x8
     * set. For example, a running type 4 gives 4 & 0xC = 4, which is allowed, while a running type
     * 1 gives 0, which refuses.
     */
    public final boolean isScanAllowed(int scanType) {
        boolean isAllowed = true;

        if ((!runningTasks.isEmpty()) && (scanType == 16)) {
            for (ScanSession s : (CopyOnWriteArrayList<ScanSession>) runningTasks) {
                if ((s.scanType & 0xC) == 0) {
                    isAllowed = false;
                    break;
                }
            }
        }

        return isAllowed;
    }

    /**
     * A null listener is rejected with false before the lock is taken.
     */
    public final boolean registerListener(RiskChangeListener listener) {
        if (listener == null) {
            return false;
        }

        synchronized (listeners) {
            return listeners.register(listener);
        }
    }

    /**
     * A null listener returns false; otherwise the result of RemoteCallbackList.unregister is
     * returned.
     */
    public final boolean unregisterListener(RiskChangeListener listener) {
        if (listener == null) {
            return false;
        }

        synchronized (listeners) {
            return listeners.unregister(listener);
        }
    }

    /**
     * Skips risks whose riskType is 0, while a null risk is still broadcast. A RemoteException
     * from one listener stops the loop, so later listeners miss that change, and the catch then
     * closes the broadcast.
     */
    private void notifyRiskChange(Risk risk) {
        if ((risk == null) || (risk.riskType != 0)) {
            if (risk != null) {
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append("notifyRiskChange").append(risk.toString());
                DebugLog.trace();
            } else {
                DebugLog.trace();
            }

            try {
                synchronized (listeners) {
                    int listenerCount = listeners.beginBroadcast();
                    DebugLog.trace();

                    for (int i = 0; i < listenerCount; i++) {
                        ((RiskChangeListener) listeners.getBroadcastItem(i)).onRiskChanged(risk);
                    }
                    listeners.finishBroadcast();
                }
            } catch (RemoteException e) {
                listeners.finishBroadcast();
            }
        }
    }

    /**
     * Moves a risk between the lists, matched by riskType and by package name or path. Returns
     * false for null or when no match is found. Listeners hear of the move only when waitingApply
     * is true.
     */
    public final boolean setRiskIgnored(Risk risk, boolean ignored, boolean waitingApply) {
        boolean isSuccess = false;

        if (risk == null) {
            isSuccess = false;
        } else if (ignored) {
            int riskType = risk.riskType;
            String k = risk.isApp ? risk.packageName : risk.filePath;
            Risk r = RiskUtils.findRisk(pendingRisks, riskType, k);

            // The matched pending entry, not the argument, is the one marked ignored, moved and
            // persisted.
            if (r != null) {
                pendingRisks.remove(r);
                r.setIgnored(true);
                risks.add(r);
                IgnoredRiskStore.addIgnoredRisk(context, r);

                if (waitingApply) {
                    notifyRiskChange(r);
                }

                isSuccess = true;
            } else {
                isSuccess = false;
            }

        } else {
            int riskType = risk.riskType;
            String k = risk.isApp ? risk.packageName : risk.filePath;
            Risk r = RiskUtils.findRisk(risks, riskType, k);

            if (r != null) {
                // Passing r.isApp as byPackage makes the store entry be removed by package for
                // apps and by path for files. No notification is sent here, so waitingApply alone
                // decides whether one goes out.
                deleteRisk(r.isApp ? r.packageName : r.filePath, r.isApp, false);
                r.setIgnored(false);
                pendingRisks.add(r);

                if (waitingApply) {
                    notifyRiskChange(r);
                }

                isSuccess = true;
            } else {
                isSuccess = false;
            }
        }

        return isSuccess;

    }

    /**
     * Returns false when no remote service is set or the call throws RemoteException; otherwise it
     * returns the service's whitelist answer for the package.
     */
    private boolean isRemoteRisk(Risk risk) {
        boolean result = false;

        if (remoteService != null) {
            try {
               result =  remoteService.isWhitelisted(risk.packageName);
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
