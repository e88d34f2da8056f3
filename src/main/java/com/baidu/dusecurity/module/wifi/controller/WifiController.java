/*
 * Process singleton that owns a dedicated looper thread with its Handler, and the state that
 * WifiCheckResultCallback fills in for each result. The constructor blocks until the worker thread
 * has created the handler. Showing and dismissing the dialog, toasts and the queued notification
 * cancel all run on that thread by message code: 1 cancels, 2 toasts, 3 shows and 4 dismisses.
 * hideAlert, resetWifi and dismissAlert are the entry points used by the activity, the receivers
 * and the dialog buttons.
 */
package com.baidu.dusecurity.module.wifi.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.baidu.dusecurity.commonui.CustomAlertDialog;
import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.WeakHandler;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.wifisecurity.WifiSecurityUtil;

public class WifiController {
    private static volatile WifiController instance;
    /**
     * One notification id shared by the builder in the callback and every cancel call.
     */
    public static int notifyId = 100;
    public Handler handler;
    String ssid;
    int wifiType;
    String notificationText;
    String notificationTitle;
    boolean dialogEnabled;
    boolean autoDismiss;
    String dialogTitle;
    String dialogText;
    /**
     * Null until the first result that needs a dialog.
     */
    CustomAlertDialog alertDialog;
    private MessageHandler messageHandler = new MessageHandler();
    Context appContext;
    /**
     * Opens wifi settings, hides the alert and reports action 1 with the last result code.
     */
    CustomAlertDialog.ButtonCallback positiveListener =
            new CustomAlertDialog.ButtonCallback() {
                @Override
                public final void onButtonClick(CustomAlertDialog dialog) {
                    resetWifi();
                    WifiReporter.reportAction(wifiType, WifiReporter.actionFirst);
                }
            };
    /**
     * Hides the alert and reports action 2 with the last result code.
     */
    CustomAlertDialog.ButtonCallback negativeListener =
            new CustomAlertDialog.ButtonCallback() {
                @Override
                public final void onButtonClick(CustomAlertDialog dialog) {
                    hideAlert();
                    WifiReporter.reportAction(wifiType, WifiReporter.actionSecond);
                }
            };
    int dialogStyle = 0;
    /**
     * Prepares a looper, publishes the handler, then loops on this thread until the looper is
     * quit.
     */
    private Thread workerThread = new Thread(new Runnable() {
        @Override
        public final void run() {
            Looper.prepare();
            handler = new com.baidu.xsecurity.common.util.WeakHandler(messageHandler);
            Looper.loop();
        }
    });

    private WifiController() {
        // The context comes from AppContext.context, not from the argument to getInstance.
        appContext = AppContext.context;
        workerThread.start();
        Thread.currentThread();
        Thread.yield();
        // wait until the worker thread has created its handler
        while (handler == null) {
            // Polls every 30 ms. Without this wait, getInstance could return while handler is
            // still null, and the first sendMessage would fail.
            SystemClock.sleep(30L);
            DebugLog.debug();
        }
    }

    final String getString(int resId) {
        return appContext.getResources().getString(resId);
    }

    final Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(appContext, id);
    }

    final class MessageHandler implements com.baidu.xsecurity.common.util.WeakHandler.MessageListener {
        @Override
        public final void onMessage(Message message) {
            switch (message.what) {
                default:
                    break;
                case 1:
                    WifiSecurityUtil.cancelNotification(appContext, notifyId);
                    break;
                case 2:
                    String msgText = (String) message.obj;
                    DebugLog.debug();
                    CustomToast.makeText(appContext, msgText, Toast.LENGTH_LONG).toast.show();
                    break;
                case 3:
                    // Message 3 is sent only after the callback has assigned alertDialog.
                    alertDialog.show();
                    break;
                case 4:
                    // Needed because hideAlert can run before any dialog exists.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    break;
            }
        }
    }

    public static WifiController getInstance(Context context) {
        if (instance == null) {
			synchronized (WifiController.class) {
				if (instance == null) {
					// The result is discarded; the controller does not keep this context.
					context.getApplicationContext();
					instance = new WifiController();
				}
			}
		}
        return instance;
    }

    /**
     * Dismisses the dialog on the handler thread and cancels the notification directly on the
     * caller's thread.
     */
    public final void hideAlert() {
        handler.sendMessage(Message.obtain(handler, 4));
        WifiSecurityUtil.cancelNotification(appContext, notifyId);
    }

    public final void resetWifi() {
        // Settings open first, then the dialog and notification are cleared.
        WifiSecurityUtil.openWifiSettings(appContext);
        hideAlert();
        WifiSecurityUtil.cancelNotification(appContext, notifyId);
    }

    public final void dismissAlert() {
        hideAlert();
        WifiSecurityUtil.cancelNotification(appContext, notifyId);
    }
}
