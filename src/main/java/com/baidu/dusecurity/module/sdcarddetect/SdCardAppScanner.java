/*
 * Scans one APK path with the antivirus ScanManager and keeps that path's notification up to date.
 * The constructor switches an existing notification to a "checking" state, then submits a scan
 * with itself as the listener. When the scan engine calls onRiskFound, it looks up the
 * notification id that RiskNotificationManager.notificationIdsByPath holds for the risk's file
 * path. For a safe result it shows an install notification; for a risky one it shows a
 * notification with detail and button actions. Risky results also open a RiskDialogManager dialog,
 * whether or not a notification id exists.
 */
package com.baidu.dusecurity.module.sdcarddetect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.util.NotificationIntentActivity;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.ui.UiUtils;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.internal.ScanListenerAdapter;
import com.baidu.xsecurity.core.antivirus.internal.ScanManager;

import java.util.LinkedList;
import java.util.List;

/**
 * 扫描SD卡上的APK，并根据扫描结果更新通知栏
 */
public class SdCardAppScanner extends ScanListenerAdapter {
    private static String className = SdCardAppScanner.class.getSimpleName(); // 标识
    private Context context;
    private String apkPath;
    /**
     * Last result passed to onRiskFound; it stays null until the scan reports.
     */
    private Risk risk;

    public SdCardAppScanner(final String apkPath, final Context context) {
        this.apkPath = apkPath;
        this.context = context;
        // With a null path, no scan is submitted and no notification changes.
        if (this.apkPath == null) {
            return;
        }
        // 已有通知时切换为"检查中"状态
        RiskNotificationManager notificationManager = RiskNotificationManager.getInstance(this.context);
        String path = this.apkPath;
        // Locking the shared manager keeps the containsKey check and the id lookup consistent
        // against other code that also locks it.
        synchronized (notificationManager) {
            // A path with no notification yet is only scanned; the checking state only replaces a
            // notification that already exists.
            if (!notificationManager.notificationIdsByPath.containsKey(path)) {
                DebugLog.debug();
            } else {
                int notificationId = (Integer) notificationManager.notificationIdsByPath.get(path);
                DebugLog.debug();
                // Reusing the stored id replaces the notification in place. The %% in the subtitle
                // becomes the text after the last slash, so /sdcard/Download/a.apk gives a.apk; a
                // path with no slash gives lastIndexOf -1, so +1 keeps the whole path.
                notificationManager.showNotification(false, -1, notificationId,
                        notificationManager.context.getString(
                                R.string.real_time_protection_notification_ticker_in_checking),
                        notificationManager.context.getString(
                                R.string.real_time_protection_notification_title_in_checking),
                        notificationManager.context.getString(
                                R.string.real_time_protection_notification_sub_title_in_checking)
                                .replace("%%", path.substring(path.lastIndexOf("/") + 1, path.length())),
                        R.color.common_c4, null, null, null, null, true);
            }
        }
        new StringBuilder("ScanApp: Scan App started:").append(this.apkPath);
        DebugLog.trace();

        // The scan API takes a list, so the single path is wrapped in a one-element list, with
        // this object receiving the callbacks.
        final List<String> targetList;
        targetList = new LinkedList<String>();
        targetList.add(apkPath);
        ScanManager.getInstance(this.context).submitScan(targetList, this, 8);
    }

    @Override
    public final void onScanCancelled(final int scanType) {
        new StringBuilder("OnCancel: App is not found during scan, cancel the notification! pkg = ").append(apkPath);
        DebugLog.trace();
    }

    /**
     * The notification lookup uses risk.filePath from the result, not the apkPath the constructor
     * was given.
     */
    @Override
    public final void onRiskFound(final int scanType, final Risk risk) {
        new StringBuilder("onScanResult: Scan App Finished:").append(apkPath);
        DebugLog.trace();
        new StringBuilder("onScanResult: Risk =").append(risk.toString());
        DebugLog.trace();
        this.risk = risk;
        // Reports 3 when the level is 8, else 2 when isHighRisk() is true, else 1. For example, a
        // level 8 result reports 3 whatever isHighRisk returns.
        DataReporter.instance().record(1008, 10080500,
                (this.risk.level == 8 ? 3 : (this.risk.isHighRisk() ? 2 : 1)));
        RiskNotificationManager notificationManager = RiskNotificationManager.getInstance(this.context);
        // Without a stored id there is no notification to update, so only the dialog step at the
        // end can still run.
        if (!notificationManager.notificationIdsByPath.containsKey(this.risk.filePath)) {
            new StringBuilder("no apkpath: ").append(this.risk.filePath);
            DebugLog.debug();
        } else {
            int notificationId = (Integer) notificationManager.notificationIdsByPath.get(this.risk.filePath);
            // A result counts as safe only when the level is neither 8 nor 4 and riskType is 0.
            // This is the exact negation of the dialog condition below, so a result never gets
            // both the install notification and the dialog.
            if (this.risk.level != 8 && this.risk.level != 4 && this.risk.riskType == 0) {
                // 安全应用：提示可以安装
                DataReporter.instance().record(1008, 10080601, 1);
                String ticker = notificationManager.context.getString(
                        R.string.sdcard_download_protect_notification_safe);
                String title = this.risk.appName;
                String subTitle = notificationManager.context.getString(
                        R.string.real_time_protection_notification_sub_title_safe_new);
                Drawable drawable = UiUtils.getApkIcon(notificationManager.context, this.risk.filePath);
                Bitmap bitmap;
                if (drawable == null) {
                    bitmap = null;
                } else {
                    // Draws the APK icon into a bitmap at its intrinsic size. Drawables whose
                    // opacity is not -1 (PixelFormat.OPAQUE) get ARGB_8888 to keep alpha; opaque
                    // ones get RGB_565.
                    int intrinsicWidth = drawable.getIntrinsicWidth();
                    int intrinsicHeight = drawable.getIntrinsicHeight();
                    bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                            drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                    drawable.draw(canvas);
                }
                Intent intent = new Intent(notificationManager.context, NotificationIntentActivity.class);
                intent.setAction(RiskNotificationManager.ACTION_NOTIFICATION_INSTALL);
                intent.putExtra(RiskNotificationManager.EXTRA_INSTALL_APK, this.risk);
                // The notification id serves as the request code, so each watched path gets its
                // own PendingIntent. FLAG_UPDATE_CURRENT puts the new Risk extra into an existing
                // one.
                PendingIntent installIntent = PendingIntent.getActivity(notificationManager.context,
                        notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The same install PendingIntent is passed in two of the action slots, so both
                // lead to ACTION_NOTIFICATION_INSTALL with this Risk.
                notificationManager.showNotification(true,
                        R.string.real_time_protection_notification_button_install, notificationId, ticker, title,
                        subTitle, R.color.common_c4, installIntent, null, installIntent, bitmap, true);
            } else {
                // 风险应用：提示风险并提供处理入口
                synchronized (notificationManager) {
                    // Checks again under the lock that the id is still mapped, since the entry may
                    // have been removed after the unlocked lookup above.
                    if (notificationManager.notificationIdsByPath.containsValue(notificationId)) {
                        Intent detailIntent = new Intent(notificationManager.context,
                                NotificationIntentActivity.class);
                        detailIntent.setAction(RiskNotificationManager.ACTION_NOTIFICATION_CLICKED);
                        detailIntent.putExtra(RiskNotificationManager.EXTRA_NOTIFICATION_ID, notificationId);
                        detailIntent.putExtra(RiskNotificationManager.EXTRA_RISK_OBJECT, this.risk);
                        // FLAG_CANCEL_CURRENT discards any earlier detail PendingIntent for this
                        // id, so the new one carries the current Risk.
                        PendingIntent detailPendingIntent = PendingIntent.getActivity(notificationManager.context,
                                notificationId, detailIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        Intent buttonIntent = new Intent(notificationManager.context,
                                NotificationIntentActivity.class);
                        buttonIntent.setAction(RiskNotificationManager.ACTION_NOTIFICATION_CANCELED);
                        buttonIntent.putExtra(RiskNotificationManager.EXTRA_NOTIFICATION_ID, notificationId);
                        buttonIntent.putExtra(RiskNotificationManager.EXTRA_RISK_OBJECT, this.risk);
                        // The 20000 offset gives the button PendingIntent its own request code,
                        // separate from the detail one. For example, id 5 uses 5 for the detail
                        // and 20005 for the button.
                        PendingIntent buttonPendingIntent = PendingIntent.getActivity(notificationManager.context,
                                notificationId + 20000, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Level 4 selects the high-risk text; any other risky result (level 8 or a
                        // nonzero riskType) selects the malware text. In both, %% becomes the app
                        // name.
                        int messageId = this.risk.level == 4
                                ? R.string.sdcard_download_protect_notification_file_high_risk
                                : R.string.sdcard_download_protect_notification_file_malware;
                        String message = notificationManager.context.getString(messageId)
                                .replace("%%", this.risk.appName);
                        notificationManager.showNotification(false, -1, notificationId, message,
                                notificationManager.context.getString(R.string.homepage_risky_btn), message,
                                R.color.common_cr, detailPendingIntent, buttonPendingIntent, null, null, true);
                    }
                }
                DebugLog.debug();
            }
        }
        // This runs whether or not a notification id was found, so a risky file still gets a
        // dialog when no notification exists.
        if (this.risk.level == 4 || this.risk.level == 8
                || this.risk.riskType != 0) {
            RiskDialogManager.getInstance(this.context).showDialog(this.risk);
        }
        new StringBuilder("processResult: ").append(this.risk.filePath);
        DebugLog.debug();
    }
}
