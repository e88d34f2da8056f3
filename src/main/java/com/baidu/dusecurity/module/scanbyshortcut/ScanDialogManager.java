/*
 * Holds one application-wide manager for the one-key scan dialog and two button callbacks. One
 * callback opens the result page, and the other removes the scan notification. The dialog field is
 * static, so dismissDialog works without an instance.
 */
package com.baidu.dusecurity.module.scanbyshortcut;

import android.content.Context;
import android.content.Intent;

import com.baidu.dusecurity.commonui.CustomAlertDialog;
import com.baidu.dusecurity.module.scanbyshortcut.finishpage.OneKeyScanFinishActivity;

public class ScanDialogManager {

    private static ScanDialogManager instance;

    /**
     * Application context of the first getInstance caller; contexts passed by later callers are
     * ignored.
     */
    Context context;

    // 当前显示的对话框
    static CustomAlertDialog dialog;

    // 打开一键扫描结果页
    CustomAlertDialog.ButtonCallback openResultListener = new CustomAlertDialog.ButtonCallback() {

        @Override
        public void onButtonClick(CustomAlertDialog dialog) {
            Intent intent = new Intent();
            // NEW_TASK is required because context is the application context, not an Activity.
            // The extra value 1 matches the one the risk notification puts in
            // ScanNotificationManager.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, OneKeyScanFinishActivity.class);
            intent.putExtra("oneKeyScanResult", 1);
            context.startActivity(intent);
        }
    };

    CustomAlertDialog.ButtonCallback dismissListener = new CustomAlertDialog.ButtonCallback() {

        @Override
        public void onButtonClick(CustomAlertDialog dialog) {
            ScanNotificationManager.getInstance(context).cancelNotification();
        }
    };

    public static ScanDialogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScanDialogManager.class) {
                if (instance == null) {
                    instance = new ScanDialogManager(context);
                }
            }
        }
        return instance;
    }

    private ScanDialogManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Does nothing when no dialog is held, and does not clear the field afterwards.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
