/*
 * Follows one scan run started from the shortcut and turns its callbacks into progress, a result
 * notification, a dialog and statistics. onScanProgressUpdated stores the expected total and
 * resets state. onRiskFound runs once per scanned item and updates counts and the progress
 * notification. onScanFinished shows the safe or risky result only while scanning is set and every
 * item was counted; onScanCancelled clears scanning so a later finish does nothing. Most counters
 * and the risky list are static and are read through static getters. riskChangeListener forwards
 * app risks removed outside a scan to a weakly held RiskResultListener.
 */
package com.baidu.dusecurity.module.scanbyshortcut;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;

import com.baidu.dusecurity.commonui.CustomAlertDialog;
import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.scanbyshortcut.util.ProcessKiller;
import com.baidu.dusecurity.module.trojan.RiskResultListener;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.ScanListenerBase;
import com.baidu.xsecurity.core.antivirus.internal.ScanListenerAdapter;
import com.baidu.xsecurity.core.antivirus.internal.ScanManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShortcutScanManager extends ScanListenerAdapter {

    /**
     * Set once by getInstance; volatile so the double-checked lock there sees a fully built object
     * from another thread.
     */
    private static volatile ShortcutScanManager instance;
    int taskId;
    Context context;

    // 各种计数
    private static int scannedCount = 0;
    /**
     * riskCount and vulnCount belong to the instance, while scannedCount and totalCount are
     * static; resetState zeroes all of them except totalCount, which onScanProgressUpdated sets
     * just before.
     */
    public int riskCount = 0;
    public int vulnCount = 0;
    private static int totalCount = 0;
    private long scanStartTime = 0;
    private int[] riskLevelCounts = new int[3]; // 风险等级 8, 4, 2 的计数，依次存放在0, 1, 2中
    /**
     * Created only in the constructor, so it stays null, and getRiskCount returns 0, until
     * getInstance has been called once.
     */
    private static List riskApps; // 存放有风险的 Risk
    /**
     * Set by resetState and cleared by onScanFinished or onScanCancelled; riskChangeListener
     * ignores every change while it is true.
     */
    static boolean scanning = false;
    private static boolean riskFound = false;
    private static boolean cancelled = false;
    /**
     * Held weakly so registering does not keep the listener alive; get returns null once it has
     * been collected.
     */
    private static WeakReference riskListener = null;
    private static ScanListenerBase riskChangeListener = new ScanListenerBase() {
        @Override
        public final void onRiskChanged(Risk risk) {
            // Only changes reported outside a scan go further. The single branch that reaches the
            // listener is a risk marked removed, not added, that belongs to an app; a risk both
            // added and removed is only logged.
            if (!scanning) {
                if (risk != null && riskListener != null) {
                    new StringBuilder("onRiskChange ").append(risk.toString());
                    DebugLog.debug();
                    if (risk.added) {
                        if (!risk.removed) {
                            riskListener.get();
                        } else {
                            DebugLog.debug();
                        }
                    } else if (risk.removed) {
                        if (risk.isApp) {
                            RiskResultListener listener = (RiskResultListener) riskListener.get();
                            // Null when the registered listener has been collected, and then the
                            // change is dropped.
                            if (listener != null) {
                                listener.handleRisk(risk);
                            }
                        }
                    } else {
                        riskListener.get();
                    }
                }
            }
        }
    };

    private ShortcutScanManager(Context context) {
        super();

        // Keeps the application context so the long-lived singleton does not hold on to the
        // caller's Activity or Service.
        this.context = context.getApplicationContext();
        scannedCount = 0;
        riskApps = new ArrayList();

        // Runs once, because getInstance builds only one instance, so the listener is not
        // registered twice.
        ScanManager.getInstance(this.context).registerListener(riskChangeListener);
    }

    private ShortcutScanManager() {

    }

    /**
     * 返回有风险应用的数量
     */
    public static int getRiskCount() {
        // Counts the risky items kept from the latest scan, which differs from riskCount, the
        // count of riskType 2 only.
        if (riskApps != null) {
            return riskApps.size();
        } else {
            return 0;
        }
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads from both constructing it; a context passed after the
     * first call is ignored.
     */
    public static ShortcutScanManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ShortcutScanManager.class) {
                if (instance == null) {
                    instance = new ShortcutScanManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * 扫描开始之前
     * 
     * @param taskId
     * @param count
     */
    @Override
    public void onScanProgressUpdated(int taskId, int count) {
        super.onScanProgressUpdated(taskId, count);
        new StringBuilder("onStart: task id ").append(taskId)
                .append("; count ")
                .append(count);
        DebugLog.info();

        // 杀死扫描进程
        ProcessKiller.killAppProcess(context);
        TrojanStatReporter.reportFixClicked();

        // Must be set before results arrive, since both the progress update in onRiskFound and the
        // completion check in onScanFinished compare scannedCount with it.
        totalCount = count;
        resetState();
    }

    /**
     * Clears the previous run so nothing carries over: the notification is cancelled, flags are
     * reset, the shared riskApps list is emptied in place, and the start time comes from
     * uptimeMillis, which is unaffected by wall-clock changes.
     */
    private void resetState() {
        // 每次扫描开始时清空所有状态
        ScanNotificationManager.getInstance(context).cancelNotification();
        scanning = true;
        riskFound = false;
        cancelled = false;
        scannedCount = 0;
        riskApps.clear();
        riskCount = 0;
        vulnCount = 0;
        scanStartTime = SystemClock.uptimeMillis();
        for (int i = 0; i < riskLevelCounts.length; i++)
            riskLevelCounts[i] = 0;

    }

    @Override
    public void onRiskFound(int taskId, Risk risk) {
        super.onRiskFound(taskId, risk);
        new StringBuilder("onScanResult: task id ").append(taskId)
                .append("; scanned ")
                .append(scannedCount)
                .append("; risk ")
                .append(risk);
        DebugLog.debug();

        // 进度增加
        scannedCount++;

        // 风险检测和分类
        if (risk.isRisky()) {
            // Every call counts as one scanned item whether or not it is risky; only items whose
            // isRisky is true are kept in riskApps and mark the run as having found a risk.
            riskApps.add(risk);
            riskFound = true;
        }
        // riskType 2 counts as a risk and 1 as a vulnerability; any other value, including 3, adds
        // to neither counter here.
        if (risk.riskType == 2) {
            riskCount++;
        } else if (risk.riskType == 1) {
            vulnCount++;
        }
        // Severity maps to slots in reverse: level 8 goes to index 0, 4 to 1 and 2 to 2, so a
        // level-4 risk increments riskLevelCounts[1]; other levels are not counted.
        switch (risk.level) {
            case 2:
                riskLevelCounts[2] += 1;
                break;
            case 4:
                riskLevelCounts[1] += 1;
                break;
            case 8:
                riskLevelCounts[0] += 1;
                break;
        }
        // 这里在每次扫描进度改变的时候调用，是为了在进度条中实时刷新进度
        ScanNotificationManager.getInstance(context)
                .updateProgress(scannedCount, totalCount);
    }

    /**
     * 扫描结束
     * 
     * @param taskId
     */
    @Override
    public void onScanFinished(int taskId) {
        super.onScanFinished(taskId);

        DebugLog.info();
        // Only the first finish after a reset does the work; scanning is cleared at once, so a
        // repeated call or one after cancellation stops here.
        if (scanning) {
            scanning = false;
            // If fewer results arrived than announced, for example 48 of 50, nothing is shown or
            // reported, though scanning has already been cleared.
            if (scannedCount >= totalCount) {
                ScanNotificationManager.getInstance(context).stopAndCancel();
                // 状态栏通知
                if (!riskFound) {
                    // Safe result: notification type 2 with the scanned count in both subtitle and
                    // ticker; on API 21 and later the ticker is also shown as a toast.
                    ScanNotificationManager notificationManager = ScanNotificationManager.getInstance(context);
                    int count = scannedCount;
                    Resources resources = notificationManager.context.getResources();
                    String title = resources.getString(R.string.oks_notification_safe_title);
                    String subtitle = String.format(resources.getString(R.string.oks_status_bar_scan_result_safe),
                            String.valueOf(count));
                    String ticker = String.format(resources.getString(R.string.oks_status_bar_scan_result_safe),
                            String.valueOf(count));
                    notificationManager.showNotification(2, title, subtitle, ticker);
                    notificationManager.resultNotifier.show();
                    if (Build.VERSION.SDK_INT >= 21) {
                        CustomToast.makeText(notificationManager.context, ticker, 0).toast.show();
                    }
                } else {
                    // Risky result: notification type 3 whose ticker carries the scanned count,
                    // followed by a confirmation dialog built on the application context.
                    ScanNotificationManager notificationManager = ScanNotificationManager.getInstance(context);
                    int count = scannedCount;
                    Resources resources = notificationManager.context.getResources();
                    notificationManager.showNotification(3, resources.getString(R.string.oks_notification_risk_title),
                            resources.getString(R.string.oks_notification_risk_subtitle),
                            String.format(resources.getString(R.string.oks_status_bar_scan_result_risk),
                                    String.valueOf(count)));
                    notificationManager.resultNotifier.show();
                    // 弹出对话框进行提示
                    ScanDialogManager dialogManager = ScanDialogManager.getInstance(context);
                    DebugLog.info();
                    CustomAlertDialog dialog = new CustomAlertDialog(dialogManager.context.getApplicationContext());
                    int buttonColor = ContextCompat.getColor(dialogManager.context, R.color.common_cr);
                    dialog.title = dialogManager.context.getString(R.string.oks_risk_dialog_title);
                    dialog.message = dialogManager.context.getString(R.string.oks_risk_dialog_detail);
                    dialog.negativeText = dialogManager.context.getString(R.string.oks_risk_dialog_negative_btn);
                    dialog.positiveText = dialogManager.context.getString(R.string.oks_risk_dialog_positive_btn);
                    // The dialog runs positiveCallback from its negative button and the negative
                    // callback from its positive one, so "View" gets openResultListener this way.
                    dialog.positiveCallback = dialogManager.dismissListener;
                    CustomAlertDialog coloredDialog = dialog.setNegativeCallback(dialogManager.openResultListener, false)
                            .putColor(1, buttonColor);
                    // Kept in the static ScanDialogManager.dialog field so the dialog stays
                    // reachable after this method returns.
                    ScanDialogManager.dialog = dialog;
                    dialog.show();
                }

                // Elapsed scan time in milliseconds: reset at uptime 10000 and finished at 13500
                // reports 3500. The next report gives safe apps as scanned minus risky, so 50
                // scanned with 3 in riskApps gives 47, and its last argument is riskCount plus
                // vulnCount.
                TrojanStatReporter.reportLevelCounts((int) (SystemClock.uptimeMillis() - scanStartTime));

                // 统计扫描结果
                TrojanStatReporter.reportSafeAppResult(scannedCount,
                        (scannedCount - riskApps.size()),
                        riskApps.size(), riskLevelCounts[0], riskLevelCounts[1], riskLevelCounts[2], vulnCount,
                        riskCount
                                + vulnCount);

                new StringBuilder("scanned: ").append(scannedCount)
                        .append("; safe apps count: ")
                        .append(scannedCount - riskApps.size())
                        .append("; risk apps count: ")
                        .append(riskApps.size())
                        .append("; risk level MALWARE: ")
                        .append(riskLevelCounts[0])
                        .append("; risk level HIGHRISK: ")
                        .append(riskLevelCounts[1])
                        .append("; risk level LOWRISK: ")
                        .append(riskLevelCounts[2])
                        .append("; vuln count: ")
                        .append(vulnCount)
                        .append("; total: ")
                        .append(riskCount + vulnCount);
                DebugLog.debug();
            }
        }
    }

    /**
     * 扫描取消/中止
     * 
     * @param taskId
     */
    @Override
    public void onScanCancelled(int taskId) {
        super.onScanCancelled(taskId);

        cancelled = true;
        // 使 onScanFinished 不再处理扫描结果
        scanning = false;
        DebugLog.info();
        TrojanStatReporter.reportTaskDone();

        // 状态栏取消
        ScanNotificationManager.getInstance(context).stopAndCancel();
        // 关闭扫描结果dialog
        ScanDialogManager.getInstance(context).dismissDialog();
    }

    /**
     * Returns the shared list itself, which the next resetState empties in place, so a caller
     * holding it sees it change.
     */
    public static List getRiskApps() {
        return riskApps;
    }

    /**
     * A null listener is ignored and leaves any earlier registration; a non-null one replaces the
     * previous.
     */
    public static void registerListener(RiskResultListener listener) {
        if (listener != null) {
            riskListener = new WeakReference(listener);
        }
    }

    /**
     * Any non-null argument clears the registration, whether or not it is the listener that was
     * registered.
     */
    public static void unregisterListener(RiskResultListener listener) {
        if (listener != null) {
            riskListener = null;
        }
    }

    public static int getScannedCount() {
        return scannedCount;
    }

    /**
     * True from resetState until onScanFinished or onScanCancelled runs.
     */
    public static boolean isScanning() {
        return scanning;
    }
}
