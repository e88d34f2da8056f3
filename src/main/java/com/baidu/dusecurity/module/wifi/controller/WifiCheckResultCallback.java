/*
 * Receives a wifi check's result code and SSID and derives texts, flags and a dialog style from
 * the code. It stores them on the WifiController singleton, then shows a notification and,
 * depending on the result, a toast and an alert dialog. The toast and the dialog are posted to the
 * controller's worker-thread handler as messages 2 and 3. Finally it reports the risk category and
 * how long the check took.
 */
package com.baidu.dusecurity.module.wifi.controller;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.baidu.dusecurity.commonui.CustomAlertDialog;
import com.baidu.dusecurity.commonui.NotificationHelper;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.wifi.WifiIntentActivity;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.network.NetworkUtils;
import com.baidu.xsecurity.core.wifisecurity.WifiSecurityChecker;

public final class WifiCheckResultCallback implements WifiSecurityChecker.WifiCheckCallback {
    final AppContextHolder holder;
    /**
     * Creation time of this callback; subtracted from the current time to give the reported check
     * duration.
     */
    final long startTime;

    public WifiCheckResultCallback(AppContextHolder holder, long startTime) {
        this.holder = holder;
        this.startTime = startTime;
    }

    @Override
    public final void onResult(int ret, String s) {
        WifiController wc = WifiController.getInstance(holder.context);

        String currentSsid = NetworkUtils.getWifiSsid(wc.appContext);
        // A different current SSID is only logged; the result is still applied to the SSID passed
        // in.
        if (!s.equals(currentSsid)) {
            new StringBuilder("old ssid:").append(wc.ssid).append(" --- new ssid:").append(NetworkUtils.getWifiSsid(wc.appContext));
            DebugLog.debug();
        }

        if (s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            // strip the quotation marks around the SSID
            DebugLog.debug();
            // For example, "\"Home\"" becomes "Home".
            s = s.substring(1, s.length() - 1);
        }
        wc.ssid = s;
        wc.wifiType = ret;
        wc.autoDismiss = false;
        wc.dialogEnabled = false;

        // Every field is cleared first so nothing from a previous result leaks in; a safe result
        // after a dangerous one leaves dialogText empty and so shows no dialog.
        wc.notificationText = "";
        wc.notificationTitle = "";
        wc.dialogText = "";
        wc.dialogTitle = "";
        wc.dialogStyle = 0;

        // -1 and 320 give a notification only, with autoDismiss set. 2, 4/8, 128 and 256 also
        // enable a dialog, all but 128 in style 1. Any other code shows the text WIFICHECK_UNKNOW
        // and no dialog.
        switch (ret) {
            case -1:
                wc.notificationTitle = wc.getString(R.string.wifi_notification_title_safe);
                wc.notificationText = wc.getString(R.string.wifi_notification_safe);
                wc.autoDismiss = true;
                break;
            case 2:
                wc.notificationTitle = wc.ssid;
                wc.notificationText = wc.getString(R.string.wifi_dialog_dmz_text);

                wc.dialogText = wc.getString(R.string.wifi_dialog_dmz_title);
                wc.dialogTitle = wc.getString(R.string.wifi_notification_titile_danger);
                wc.dialogEnabled = true;
                wc.dialogStyle = 1;
                break;
            case 4:
            case 8:
                wc.notificationTitle = wc.ssid;
                wc.notificationText = wc.getString(R.string.wifi_dialog_dns_text);

                wc.dialogText = wc.getString(R.string.wifi_dialog_dns_title);
                wc.dialogTitle = wc.getString(R.string.wifi_notification_titile_danger);
                wc.dialogEnabled = true;
                wc.dialogStyle = 1;
                break;
            case 128:
                wc.notificationTitle = wc.getString(R.string.wifi_notification_titile_danger);
                wc.notificationText = wc.getString(R.string.wifi_notification_online);

                wc.dialogText = wc.getString(R.string.wifi_dialoig_online_text);
                wc.dialogTitle = wc.getString(R.string.wifi_dialoig_online_title);
                wc.dialogEnabled = true;
                break;
            case 256:
                wc.notificationTitle = wc.getString(R.string.wifi_notification_titile_danger);
                wc.notificationText = wc.getString(R.string.wifi_notification_encryption);

                wc.dialogText = wc.getString(R.string.wifi_dialoig_encryption_text);
                wc.dialogTitle = wc.getString(R.string.wifi_dialoig_encryption_title);
                wc.dialogEnabled = true;
                wc.dialogStyle = 1;
                break;
            case 320:
                wc.notificationTitle = wc.getString(R.string.wifi_notification_titile_danger);
                wc.notificationText = wc.getString(R.string.wifi_notification_redirect);
                wc.autoDismiss = true;
                break;
            default:
                wc.notificationText = "WIFICHECK_UNKNOW";
                break;
        }
        new StringBuilder("mNotificationText:").append(wc.notificationText);
        DebugLog.debug();

        // Drops any queued message 1 (cancel notification) so it cannot remove the notification
        // built below.
        wc.handler.removeMessages(1);
        String boxMessage = wc.ssid + ":" + wc.notificationText;
        // On API level 21 and above, a result with no dialog is shown as a toast instead, and the
        // notification's box title is left empty. For example, a safe "Home" result toasts "Home:"
        // followed by the safe text.
        if (Build.VERSION.SDK_INT > 20 && wc.dialogText.isEmpty()) {
            Message message = Message.obtain();
            message.what = 2;
            message.obj = boxMessage;
            wc.handler.sendMessage(message);
            boxMessage = "";
        }
        Intent intent = new Intent(wc.appContext, WifiIntentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "change_wifi");
        intent.putExtra("data", bundle);

        // Request code 0 with FLAG_UPDATE_CURRENT means each result reuses one PendingIntent and
        // replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(wc.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(wc.appContext);
        // The fixed id makes each new result replace the previous notification, and lets
        // cancelNotification remove it.
        builder.notificationId = WifiController.notifyId;
        builder.ellipsizeTitle = false;
        builder.ellipsizeText = false;
        builder.buttonText = null;
        builder.notificationTitle = boxMessage;
        builder.titleText = wc.notificationTitle;
        builder.contentText = wc.notificationText;
        // Only dialog results get a tap action and a button; both lead to "change_wifi".
        if (wc.dialogEnabled) {
            builder.contentIntent = pendingIntent;
            builder.buttonIntent = pendingIntent;
            builder.buttonText = wc.getString(R.string.wifi_dialog_btn_change2);
        }
        if (wc.autoDismiss) {
            // Set only for the -1 and 320 results.
            builder.cancelDelay = 5000;
        }
        builder.build().show();

        if (!wc.dialogText.isEmpty()) {
            // The dialog is built once and reused for later results; only its texts, icon and
            // colours are refreshed.
            if (wc.alertDialog == null) {
                wc.alertDialog = new CustomAlertDialog(wc.appContext);
                wc.alertDialog.positiveCallback = wc.negativeListener;
                wc.alertDialog.setNegativeCallback(wc.positiveListener, false);
            }
            int color = ContextCompat.getColor(wc.appContext, R.color.common_cy);
            Drawable icon = wc.getDrawable(R.drawable.ic_wifi);
            // Style 1 replaces the common_cy colour and ic_wifi icon with common_cr and
            // ic_wifi_red.
            if (wc.dialogStyle == 1) {
                color = ContextCompat.getColor(wc.appContext, R.color.common_cr);
                icon = wc.getDrawable(R.drawable.ic_wifi_red);
            }
            wc.alertDialog.title = wc.dialogTitle;
            wc.alertDialog.icon = icon;
            wc.alertDialog.message = wc.ssid;
            wc.alertDialog.detail = wc.dialogText;
            wc.alertDialog.negativeText = wc.getString(R.string.wifi_dialoig_btn_continue);
            CustomAlertDialog alertDialog1 = wc.alertDialog;
            alertDialog1.positiveText = wc.getString(R.string.wifi_dialoig_btn_change);
            alertDialog1.putColor(0, color).putColor(1, color);
            // The dialog is shown from the handler's looper thread through message 3.
            wc.handler.sendMessage(Message.obtain(wc.handler, 3));
        }
        // Codes that mapRiskCode maps to 0 are not recorded.
        WifiReporter.reportDangerType(ret);
        WifiReporter.reportDuration(System.currentTimeMillis() - startTime);
    }
}
