/*
 * Scans one installed package for risk and turns the result into user feedback. The constructor
 * resolves the app label, posts a scan-started notification and submits a single-package scan with
 * itself as the listener. The scan engine then calls back either onRiskFound or onScanCancelled.
 * onRiskFound may lower the risk through the antivirus whitelist before anything else reads it, so
 * the safe toast, the data report, the finished notification and the risk dialog all see the
 * adjusted level. The package name and label are kept as fields so both callbacks refer to the
 * same app.
 */
package com.baidu.dusecurity.module.protection.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.antivirus.data.AntivirusWhitelist;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.apps.AppInfo3;
import com.baidu.xsecurity.common.util.apps.AppManager;
import com.baidu.xsecurity.common.util.file.StringUtils;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.internal.ScanListenerAdapter;
import com.baidu.xsecurity.core.antivirus.internal.ScanManager;

import java.util.LinkedList;
import java.util.List;

/**
 * 用于扫描APP是否具有风险的类
 */
public class AppRiskScanner extends ScanListenerAdapter {
    private static String TAG = AppRiskScanner.class.getSimpleName();

    private Context context = null;
    /**
     * Result delivered by the scan; it stays null until onRiskFound runs.
     */
    private Risk risk = null;

    private String packageName = null;
    private String appName = null;

    /**
     * 构造方法，扫描一个已经安装的APP, 并根据扫描结果显示通知
     * @param pkgName APP的包名
     * @param context 所属的Context
     */
    public AppRiskScanner(String pkgName, Context context) {
        packageName = pkgName;
        this.context = context;

        // A missing package leaves appName null, so no notification is posted and no scan is
        // submitted. A label that cannot be loaded falls back to the package name, so the scan
        // still runs.
        try {
            PackageInfo pkgInfo = this.context.getPackageManager().getPackageInfo(packageName, 0);
            if (null != pkgInfo) {
                ApplicationInfo appInfo = pkgInfo.applicationInfo;
                appName = StringUtils.trimLeading(appInfo.loadLabel(this.context.getPackageManager()).toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
            DebugLog.warn();
        } catch (Resources.NotFoundException e) {
            e.toString();
            DebugLog.warn();
            appName = packageName;
        }

        // appName is null only when the package lookup failed, which is the case where the scan is
        // skipped.
        if (null != appName) {
            ProtectionNotificationManager.getInstance(this.context).notifyScanStarted(packageName, appName);

            List<String> pkgs = new LinkedList<String>();
            pkgs.add(packageName);

            new StringBuilder("ScanApp: Scan App started:").append(appName).append("; pkgName = ").append(packageName);
            DebugLog.debug();
            // The list holds just this package, and this object receives the callbacks.
            ScanManager.getInstance(this.context).submitScan(pkgs, this, 4);
        }
    }

    @Override
    public final void onRiskFound(int scanType, Risk risk) {
        new StringBuilder("onScanResult: Scan App Finished:").append(appName).append("; pkgName = ").append(packageName);
        DebugLog.debug();
        new StringBuilder("onScanResult: Risk =").append(risk.toString());
        DebugLog.debug();
        this.risk = risk;

        // 安装扫描发生异步校验白名单误报路径
        if (this.risk.level == 4 || this.risk.level == 8) {
            AppInfo3 appInfo = AppManager.getInstance(context).getAppInfo(this.risk.packageName);
            if (appInfo != null) {
                int versionCode = appInfo.getVersionCode(context);
                AntivirusWhitelist mAntivirusWhitelist = AntivirusWhitelist.getInstance(context);
                boolean isInAntivirusWhiteList = mAntivirusWhitelist.isWhiteListed(this.risk.packageName, AntivirusWhitelist.getSignMd5(context, this.risk.packageName));
                if (isInAntivirusWhiteList) {
                    this.risk.level = 1;
                }
            }
        }

        // 安全/危险通知
        if (Build.VERSION.SDK_INT >= 21 && !this.risk.isRisky() && ((risk.riskType & 1) != 1) && !risk.verified) {
            String string = context.getString(R.string.real_time_protection_notification_sub_title_safe);
            String content = string.replace("%%", risk.appName);
            CustomToast.makeText(context, content, Toast.LENGTH_SHORT).toast.show();
        }
        // The recorded value is 3 for a verified result, otherwise 2 when risky and 1 when not.
        // Verified wins even when the risk is also risky.
        DataReporter.instance().record(1006, 10060500,
                (risk.verified ? 3
                        : (risk.isRisky() ? 2 : 1))
        );

        ProtectionNotificationManager.getInstance(context).notifyScanFinished(this.risk);

        // This is computed after the whitelist step, so a whitelisted app counts as level 1 here.
        boolean isRiskApkFile = this.risk.level == 4
                || this.risk.level == 8;
        // 恶意/木马应用弹窗
        if (isRiskApkFile || this.risk.riskType != 0) {
            RiskDialogManager.getInstance(context).showDialog(this.risk);
        }
    }

    @Override
    public final void onScanCancelled(int scanType) {
        // 由于这里输入的是已经安装的APP的包名，不是文件路径，所以这里如果扫描没有进行说明APP不存在
        new StringBuilder("OnCancel: App is not found during scan, cancel the notification! pkg = ").append(packageName);
        DebugLog.debug();

        // Removes the notification that the constructor posted for this package.
        ProtectionNotificationManager.getInstance(context).cancelNotification(packageName);
    }
}
