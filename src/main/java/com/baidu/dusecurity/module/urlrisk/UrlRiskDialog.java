/*
 * A dialog for risky URLs that allows only one instance on screen at a time through a class-level
 * flag and ignores the back key. It closes itself when the system asks dialogs to close for the
 * home key, recent apps or a call. A receiver registered in onCreate and unregistered in dismiss
 * listens for those requests. The Builder only carries the title, message, listeners and context
 * for AppModule to read.
 */
package com.baidu.dusecurity.module.urlrisk;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.util.logging.DebugLog;

public class UrlRiskDialog extends Dialog {

    // 1 while a dialog is showing, so that only one is shown at a time
    static volatile int showing = 0;
    /**
     * Dismisses only for the three listed reasons; any other close request leaves the dialog up.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (("homekey".equals(reason)) || ("recentapps".equals(reason)) || ("call".equals(reason))) {
                    dismiss();
                }
            }
        }
    };

    public UrlRiskDialog(Context context) {
        super(context, R.style.url_risk_dialog);
    }

    @Override
    public void dismiss() {
        // The flag is cleared before the window goes, so a new dialog may show once this call
        // starts.
        synchronized (UrlRiskDialog.class) {
            showing = 0;
        }
        super.dismiss();
        Context context = getWindow().getContext();
        BroadcastReceiver receiver = closeReceiver;
        try {
            // Unregistering throws IllegalArgumentException when onCreate never registered the
            // receiver or dismiss runs twice; that case is only logged.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            DebugLog.log();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Context context = getWindow().getContext();
        BroadcastReceiver receiver = closeReceiver;
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void show() {
        synchronized (UrlRiskDialog.class) {
            // The check and the set happen under one lock, so two threads cannot both pass it; a
            // second caller just returns.
            if (showing == 1) {
                return;
            }
            showing = 1;
        }
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed show resets the flag so that later dialogs are not blocked.
            synchronized (UrlRiskDialog.class) {
                showing = 0;
            }
        }
    }

    public static final class Builder {
        String message;
        DialogInterface.OnClickListener continueListener;
        Context context;
        String title;
        DialogInterface.OnClickListener stopListener;

        public Builder(Context context) {
            this.context = context;
        }

        public final Builder setMessage(int resId) {
            message = ((String) this.context.getText(resId));
            return this;
        }

        public final Builder setTitle(int resId) {
            title = ((String) this.context.getText(resId));
            return this;
        }
    }
}
