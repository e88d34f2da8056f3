package com.baidu.dusecurity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.baidu.dusecurity.module.scanbyshortcut.ScanDialogManager;
import com.baidu.dusecurity.module.sdcarddetect.RiskDialogManager;
import com.baidu.dusecurity.module.wifi.WifiIntentActivity;
import com.baidu.dusecurity.module.wifi.controller.WifiController;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Broadcast receiver that hides the app's dialogs when a call starts ringing. An outgoing-call
 * broadcast only reads the dialed number extra. Any other broadcast registers phoneListener with
 * TelephonyManager, and on RINGING the listener hides the SD-card risk, protection and scan
 * dialogs. It also posts a message to WifiController and starts WifiIntentActivity with a
 * close_dialog request. The context the listener uses is the one saved by the latest onReceive.
 */
public class PhoneReceiver extends BroadcastReceiver {
    private static final String TAG = PhoneReceiver.class.getSimpleName();

    /**
     * Written by onReceive and read later by phoneListener, which has no context of its own.
     */
    private Context context;

    final PhoneStateListener phoneListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // SDCard detect
                    {
                        RiskDialogManager singleton = RiskDialogManager.getInstance(context);
                        // The keys are copied into a list before hiding, so the loop that calls
                        // hideDialog does not iterate dialogsByPath itself.
                        List<String> pathes = new ArrayList<String>();
                        for (Object entry : singleton.dialogsByPath.entrySet()) {
                            pathes.add(((Map.Entry) entry).getKey().toString());
                        }

                        for (String path : pathes) {
                            DebugLog.info();
                            singleton.hideDialog(path);
                        }
                    }

                    // Protection
                    com.baidu.dusecurity.module.protection.controller.RiskDialogManager.getInstance(context).hideAll();

                    // WIFI scan: tell the controller a call is coming in
                    WifiController controller = WifiController.getInstance(context);
                    // Message what 4 goes to the WifiController's handler and is processed on that
                    // handler's thread.
                    controller.handler.sendMessage(Message.obtain(controller.handler, 4));

                    {
                        ScanDialogManager.getInstance(context);
                        ScanDialogManager.dismissDialog();
                    }

                    // NEW_TASK is required to start an activity from a receiver context; the
                    // request travels as a Bundle under "data" with "type" set to "close_dialog".
                    Intent intent = new Intent(context, WifiIntentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle b = new Bundle();
                    b.putString("type" , "close_dialog");
                    intent.putExtra("data", b);
                    context.startActivity(intent);

                    DebugLog.info();
                    break;
                // Idle and off-hook states are ignored; only ringing hides the dialogs.
                default:
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("onReceive: ").append(intent.getAction());
        DebugLog.info();
        this.context = context;

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            DebugLog.info();
        } else {
            // Every broadcast other than an outgoing call calls listen again with the same
            // listener object.
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

}
