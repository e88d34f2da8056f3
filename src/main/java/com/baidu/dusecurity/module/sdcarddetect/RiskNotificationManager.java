/*
 * Tracks one system notification id per risky file path and runs per-path work on a private
 * HandlerThread. SDCardFileObserverService reserves an id with nextNotificationId, stores it in
 * notificationIdsByPath and posts message 11, which starts a SdCardAppScanner for the path.
 * Message 12 cancels the notification and hides the dialog when the file no longer exists.
 * showNotification builds and shows a notification through NotificationHelper, and
 * cancelNotification and cancelNotificationsContaining release ids. The locks on the instance and
 * on the class coordinate id reservation with cancellation.
 */
package com.baidu.dusecurity.module.sdcarddetect;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;

import com.baidu.dusecurity.commonui.NotificationHelper;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class RiskNotificationManager {
    static final String TAG = RiskNotificationManager.class.getSimpleName();
    public static String EXTRA_NOTIFICATION_ID = "NotificationId";
    public static String EXTRA_RISK_OBJECT = "RiskObject";
    public static String EXTRA_INSTALL_APK = "InstallAPK";
    public static String EXTRA_SCAN_SDCARD = "ScanSdCard";
    public static String ACTION_NOTIFICATION_CLICKED = "com.baidu.dusecurity.module.sdcarddetect.action.NOTIFICATION_CLICKED";
    public static String ACTION_NOTIFICATION_CANCELED = "com.baidu.dusecurity.module.sdcarddetect.action.NOTIFICATION_CANCELED";
    public static String ACTION_NOTIFICATION_INSTALL = "com.baidu.dusecurity.module.sdcarddetect.action.NOTIFICATION_INSTALL";
    public static String ACTION_NOTIFICATION_SCAN = "com.baidu.dusecurity.module.sdcarddetect.action.NOTIFICATION_SCAN";
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile RiskNotificationManager instance = null;
    public Context context;
    /**
     * Bound to handlerThread's looper, so handleMessage runs off the sender's thread.
     */
    Handler handler;
    private HandlerThread handlerThread;
    /**
     * Starts at 10000, so the first id handed out is 10001.
     */
    private int notificationIdCounter = 10000;
    /**
     * Maps path String to Integer id, sorted by path. showRiskNotification in the service adds
     * entries and cancelNotification removes them.
     */
    SortedMap notificationIdsByPath = new TreeMap();

    private RiskNotificationManager(Context context) {
        this.context = context.getApplicationContext();
        // In a freshly constructed instance the field is always null, so the thread is started
        // here exactly once per instance.
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread(TAG);
            this.handlerThread.start();
        }
        // getLooper waits until the just-started thread has prepared its looper, so the handler
        // gets a non-null looper.
        Looper looper = this.handlerThread.getLooper();
        this.handler = new MessageHandler(looper);
    }

    public static RiskNotificationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RiskNotificationManager.class) {
                if (instance == null) {
                    instance = new RiskNotificationManager(context);
                }
            }
        }
        return instance;
    }

    // ids cycle through 10001..20000, skipping ones still in use
    final int nextNotificationId() {
        // Locks the class object, not the instance. containsValue scans every stored id, so the
        // cost grows with the number of live notifications.
        synchronized (RiskNotificationManager.class) {
            // Trace: with the counter at 20000, the next call increments to 20001, resets to 10000
            // and returns 10000 if that id is free. An id already mapped to a path makes the loop
            // advance again.
            do {
                this.notificationIdCounter++;
                if (this.notificationIdCounter > 20000) {
                    this.notificationIdCounter = 10000;
                }
            } while (this.notificationIdsByPath.containsValue(Integer.valueOf(this.notificationIdCounter)));
        }
        return this.notificationIdCounter;
    }

    private final class MessageHandler extends Handler {
        public MessageHandler(Looper paramLooper) {
            super(paramLooper);
        }

        @Override
        public final void handleMessage(Message message) {
            // For both handled messages, obj is the file path string.
            int messageWhat = message.what;
            String pathTemp = (String) message.obj;
            switch (messageWhat) {
                case 11:
                    DebugLog.log();
                    // Only constructs a SdCardAppScanner with the path and the application
                    // context.
                    new SdCardAppScanner(pathTemp, context);
                    return;
                case 12:
                    // An existing file keeps both its notification and its dialog. Only a vanished
                    // file has both removed.
                    if (!new File(pathTemp).exists()) {
                        cancelNotification(pathTemp);
                        RiskDialogManager.getInstance(context.getApplicationContext()).hideDialog(pathTemp);
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * A buttonTextResId of -1 means no button: buttonText stays null. For example, passing -1
     * builds a notification without button text.
     */
    public final void showNotification(boolean ellipsizeTitle, int buttonTextResId, int notificationId, String notificationTitle, String titleText, String contentText, int titleColor, PendingIntent contentIntent, PendingIntent deleteIntent, PendingIntent buttonIntent, Bitmap icon, boolean ellipsizeText) {
        String buttonText = null;
        if (buttonTextResId != -1) {
            buttonText = context.getString(buttonTextResId);
        }
        NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(context);

        builder.notificationId = notificationId;
        builder.ellipsizeTitle = ellipsizeTitle;
        builder.ellipsizeText = ellipsizeText;
        builder.buttonText = buttonText;
        builder.icon = icon;
        builder.titleColor = titleColor;
        builder.notificationTitle = notificationTitle;
        builder.titleText = titleText;
        builder.contentText = contentText;
        builder.contentIntent = contentIntent;
        builder.deleteIntent = deleteIntent;
        builder.buttonIntent = buttonIntent;
        builder.progressMode = false;
        // progressMode and autoCancel are fixed to false for every risk notification built here.
        builder.autoCancel = false;
        NotificationHelper helper = builder.build();
        helper.show();
        DebugLog.logError();
    }

    /**
     * Synchronized on the instance, the same lock that showRiskNotification holds while reserving
     * an id. A path's reservation and its cancellation therefore cannot interleave. An unknown
     * path does nothing.
     */
    public final void cancelNotification(String path) {
        synchronized (this) {
            if (this.notificationIdsByPath.size() != 0 && this.notificationIdsByPath.containsKey(path)) {
                NotificationManagerCompat.from(this.context).cancel(((Integer) this.notificationIdsByPath.get(path)).intValue());
                this.notificationIdsByPath.remove(path);
            }
        }
    }

    /**
     * Matches keys by substring, not by prefix. Matches are collected before cancelling because
     * cancelNotification removes entries from the TreeMap, and removing during iteration would
     * throw ConcurrentModificationException.
     */
    public final void cancelNotificationsContaining(String folderPath) {
        Iterator it = this.notificationIdsByPath.entrySet().iterator();
        List listTmp = new ArrayList();
        while (it.hasNext()) {
            String key = ((Map.Entry) it.next()).getKey().toString();
            if (key.contains(folderPath)) {
                listTmp.add(key);
                DebugLog.logError();
            }
        }
        for (String carryObj : (List<String>) listTmp) {
            cancelNotification(carryObj);
            DebugLog.logError();
        }
    }
}
