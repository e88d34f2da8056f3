/*
 * Runs the one-key scan for the shortcut. The start action either submits a full scan or, with the
 * SUICIDE extra, cancels it, and a restart without an intent clears leftover UI. The service keeps
 * its own instance in a static field so static helpers can move it into or out of the foreground
 * with the shared scan notification. Scanning state and the task id live on ShortcutScanManager,
 * which this service reads and writes.
 */
package com.baidu.dusecurity.module.scanbyshortcut;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.internal.ScanManager;

/**
 * Shortcut一键扫描开始后启动的Service, 负责启动或取消一键扫描,
 * 并提供与Service生命周期绑定的前台Notification.
 */
public class OneKeyScanService extends Service {

    public static final String ACTION_START_ONE_KEY_SCAN = "com.baidu.dusecurity.ONETAPKILLER";

    /**
     * Set in onCreate. The static foreground helpers cast it to Service, so they may only be
     * called after the service has been created.
     */
    private static Context serviceInstance;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceInstance = this;
        DebugLog.info();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.info();
        // Sticky by default, so the system may restart the service after its process is killed;
        // that restart delivers a null intent.
        int returnMode = START_STICKY;

        // A null intent carries no task, so the leftover notification and dialog are removed, and
        // NOT_STICKY stops further restarts.
        if (intent == null) {
            // Service异常, 重启后Intent会丢失.
            ScanNotificationManager.getInstance(this).cancelNotification();
            ScanDialogManager.getInstance(this);
            ScanDialogManager.dismissDialog();
            DebugLog.error();
            returnMode = START_NOT_STICKY;
        } else if (ACTION_START_ONE_KEY_SCAN.equals(intent.getAction())) {
            // The SUICIDE extra turns the start action into a stop. The notification is always
            // cancelled, but the task is cancelled only while a scan is running.
            if (intent.getBooleanExtra("SUICIDE", false)) {
                // 停止一键扫描
                DebugLog.info();
                ShortcutScanManager manager = ShortcutScanManager.getInstance(this);
                new StringBuilder("cancelScanTask, isScanning").append(ShortcutScanManager.scanning);
                DebugLog.debug();
                ScanNotificationManager.getInstance(manager.context).cancelNotification();
                if (ShortcutScanManager.scanning) {
                    ScanManager.getInstance(manager.context).cancelTask(manager.taskId);
                }
            } else {
                // 界面的"开始一键扫描"
                ShortcutScanManager manager = ShortcutScanManager.getInstance(this);
                // A start while already scanning is only logged, so no second task is submitted.
                if (ShortcutScanManager.scanning) {
                    DebugLog.info();
                } else {
                    // 非扫描状态, 允许时提交一键扫描任务
                    if (ScanManager.getInstance(manager.context).isScanAllowed(16)) {
                        // Submits a null package list with scan type 16. The manager becomes the
                        // listener, and its task id is kept for later cancelling.
                        manager.taskId = ScanManager.getInstance(manager.context).submitScan(null, manager, 16);
                        new StringBuilder("start scan: task id ").append(manager.taskId);
                        DebugLog.info();
                    } else {
                        // When the engine refuses the scan, a toast is shown and the notification
                        // is removed.
                        CustomToast.makeText(manager.context,
                                manager.context.getString(R.string.oks_toast_goto_homepage_during_one_key_scan),
                                Toast.LENGTH_LONG).toast.show();
                        DebugLog.error();
                        ScanNotificationManager.getInstance(manager.context).cancelNotification();
                    }
                }
                DebugLog.info();
            }
        }
        return returnMode;
    }

    /**
     * 提供Foreground Notification 与 Service生命周期绑定.
     */
    public static void startForegroundNotification(Notification notification) {
        ((Service) serviceInstance).startForeground(268435457, notification);
    }

    /**
     * Passing true also removes the notification that startForegroundNotification posted under the
     * same id ScanNotificationManager uses. Both helpers need the instance stored by onCreate.
     */
    public static void stopForegroundNotification() {
        ((Service) serviceInstance).stopForeground(true);
    }
}
