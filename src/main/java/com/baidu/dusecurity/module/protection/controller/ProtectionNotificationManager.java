/*
 * Singleton that keeps one notification per scanned package during real-time protection.
 * notifyScanStarted gives the package an id and shows an "in checking" notification.
 * notifyScanFinished looks up that id and posts a one-second-delayed message to the handler. The
 * handler then redraws the notification as either a safe result (what 2) or a risk result (what
 * 3). requestCancel posts what 1, which cancels the notification and forgets the package. The
 * package-to-id map is shared between callers and the handler and is used under the instance lock.
 */
package com.baidu.dusecurity.module.protection.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.dusecurity.commonui.NotificationHelper;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.util.NotificationIntentActivity;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.ui.UiUtils;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;

import java.util.SortedMap;
import java.util.TreeMap;

public class ProtectionNotificationManager implements Handler.Callback {
    private static final String TAG = ProtectionNotificationManager.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ProtectionNotificationManager instance = null;
    private Handler handler;

    public static String EXTRA_NOTIFICATION_ID = "Notification Id";
    public static String EXTRA_RISK = "Risk Object";

    public static String ACTION_NOTIFICATION_CLICKED = "com.baidu.dusecurity.module.protection.action.NOTIFICATION_CLICKED";
    public static String ACTION_NOTIFICATION_CANCELED = "com.baidu.dusecurity.module.protection.action.NOTIFICATION_CANCELED";

    /**
     * Package name to app name. An entry is written at scan start and removed together with the
     * package's id on cancel.
     */
    private SortedMap appNames = new TreeMap();

    /**
     * Package name to Integer notification id. Whether a package is present here decides whether a
     * finish result is posted and whether a risk update is drawn.
     */
    private SortedMap pkgToNotificationId = new TreeMap();

    /**
     * Starts at 100, so the first id handed out is 101.
     */
    private int lastNotificationId = 100;
    private Context context;

    private ProtectionNotificationManager(Context context) {
        this.context = context;
        // Handler(Callback) binds to the looper of the current thread. That makes the thread of
        // the first getInstance call the thread that runs handleMessage, and that thread must have
        // a Looper.
        this.handler = new Handler(this);
    }

    /**
     * Only the context from the first call is kept. Later calls return the same instance whatever
     * context they pass.
     */
    public static ProtectionNotificationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ProtectionNotificationManager.class) {
                if (instance == null) {
                    instance = new ProtectionNotificationManager(context);
                }
            }
        }
        return instance;
    }

    public final synchronized int notifyScanStarted(String pkgName, String appName) {

        new StringBuilder("updateNotificationOnAppScanStart: appName = ").append(appName)
                .append(", pkgName = ").append(pkgName);
        DebugLog.debug();
        // A package that is scanned again gets a new id, and the put overwrites its earlier
        // mapping.
        appNames.put(pkgName, appName);
        int nextId = nextNotificationId();
        pkgToNotificationId.put(pkgName, nextId);

        String tickerText = context.getString(
                R.string.real_time_protection_notification_ticker_in_checking);
        String contentText = context.getString(
                R.string.real_time_protection_notification_sub_title_in_checking)
                .replace("%%", appName);
        String contentTitle = context.getString(
                R.string.real_time_protection_notification_title_in_checking);

        // This notification is shown without content, delete or button intents and without an
        // icon. autoCancel is false here.
        updateNotification(nextId, false, tickerText, contentTitle, contentText,
                R.color.common_c4, null,
                null, null, null);

        return nextId;
    }

    /**
     * Returns 0 and posts nothing when the package has no id, either because it was never started
     * or because it was already cancelled.
     */
    public final synchronized int notifyScanFinished(Risk risk) {
        new StringBuilder("asyncUpdateNotificationOnAppScanFinish: Risk: ").append(risk.toString());

        DebugLog.debug();
        int id = 0;
        if (risk.packageName != null && pkgToNotificationId.containsKey(risk.packageName)) {
            id = ((Integer) pkgToNotificationId.get(risk.packageName)).intValue();

            Message msg = Message.obtain();
            msg.arg1 = id;
            msg.obj = risk;

            // Level 8, level 4 or any nonzero riskType selects the risk update. Everything else
            // selects the safe update. For example, level 4 with riskType 0 gives what = 3.
            if ((risk.level == 8 || risk.level == 4)
                    || risk.riskType != 0) {
                msg.what = 3;
            } else {
                msg.what = 2;
            }
            // The redraw reaches the handler about one second after this call, not right away.
            this.handler.sendMessageDelayed(msg, 1000);
        }

        return id;
    }

    /**
     * An unknown package is a no-op. Otherwise the shown notification is cancelled and the package
     * is dropped from both maps under the lock.
     */
    public final void cancelNotification(String pkgName) {
        new StringBuilder("cancelMonitorNotification(pkgName = ").append(pkgName)
                .append(")");
        DebugLog.debug();
        synchronized (this) {
            if (pkgToNotificationId.containsKey(pkgName)) {
                new StringBuilder("cancelMonitorNotification(id = ").append(
                        pkgToNotificationId.get(pkgName)).append(")");
                DebugLog.debug();

                NotificationManagerCompat notificationManager = NotificationManagerCompat
                        .from(context);
                notificationManager.cancel(((Integer) pkgToNotificationId
                        .get(pkgName)).intValue());

                pkgToNotificationId.remove(pkgName);
                appNames.remove(pkgName);
            }
        }
    }

    // Ids cycle within 100..1100; the cancel intents use id + 1100 as their request code.
    private int nextNotificationId() {
        // Searches forward from the last id for one that no package holds, wrapping from above
        // 1100 back to 100. The id found becomes lastNotificationId. For example, with last = 1100
        // and 100 unused, id becomes 1101, wraps to 100 and 100 is returned. containsValue scans
        // every mapped id on each step.
        int id = lastNotificationId + 1;
        while (true) {
            if (id > 1100)
                id = 100;

            if (!pkgToNotificationId.containsValue(id)) {
                lastNotificationId = id;
                return id;
            }

            ++id;

            if (id == lastNotificationId) {
                return id;
            }
        }
    }

    /**
     * Copies the arguments onto a NotificationHelper builder and shows the result. The same
     * pending intent serves as both the content intent and the button intent. enableThreeLine only
     * sets autoCancel, and tickerText goes into notificationTitle.
     */
    private void updateNotification(int id, boolean enableThreeLine, String tickerText,
            String contentTitle, String contentText, int contentTitleColor, PendingIntent intent,
            PendingIntent deleteIntent, Bitmap sIcon, String buttonText) {
        new StringBuilder("updateNotification(id = ").append(id).append(", tickerText = \"")
                .append(tickerText).append("\", contentTitle = \"").append(contentTitle)
                .append("\", contentText = \"").append(contentText).append("\")");
        DebugLog.debug();

        NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(
                context);
        builder.notificationId = id;
        builder.ellipsizeTitle = false;
        builder.ellipsizeText = false;
        builder.buttonText = buttonText;
        builder.icon = sIcon;
        builder.titleColor = contentTitleColor;
        builder.notificationTitle = tickerText;
        builder.titleText = contentTitle;
        builder.contentText = contentText;
        builder.contentIntent = intent;
        builder.deleteIntent = deleteIntent;
        builder.buttonIntent = intent;
        builder.progressMode = false;
        builder.autoCancel = enableThreeLine;

        builder.build().show();
    }


    /**
     * A null name is ignored. The cancel runs on the handler's thread, ordered with the other
     * messages queued there.
     */
    public final void requestCancel(String pkgName) {
        if (pkgName != null) {
            DebugLog.info();
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = pkgName;

            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Stays true for what 1 to 3. Unknown codes return false, which lets the Handler fall
        // through to its own handleMessage.
        boolean EventHandled = true;
        new StringBuilder("handleMessage: msg =").append(msg.toString());
        DebugLog.debug();

        switch (msg.what) {
            case 1:
                cancelNotification((String) msg.obj);
                break;

            case 2:
                int id = msg.arg1;
                Risk risk = (Risk) msg.obj;

                // Builds the safe notification under the instance lock. Unlike case 3, it does not
                // check that the id is still mapped.
                synchronized (this) {
                    new StringBuilder("updateNotificationOnScanAppSafe(id = ").append(id)
                            .append(", risk = ").append(risk.toString()).append(")");
                    DebugLog.debug();
                    String tickerText = context.getString(
                            R.string.real_time_protection_notification_ticker_safe);
                    String contentTitle = risk.appName;
                    String contentText = context.getString(
                            R.string.real_time_protection_notification_sub_title_safe_new)
                            .replace("%%", risk.appName);

                    PendingIntent intent = null;
                    // Uses the installed app's icon and falls back to the default program drawable
                    // when none can be loaded.
                    Drawable drawable = UiUtils.loadDrawable(context,
                            risk.packageName);
                    if (drawable == null) {
                        drawable = ContextCompat.getDrawable(context,
                                R.drawable.ic_dusecurity_default_program_40);
                    }

                    Bitmap icon;
                    // A bitmap drawable is used directly. Any other drawable is drawn into a new
                    // RGB_565 bitmap of its intrinsic size.
                    if (drawable instanceof BitmapDrawable) {
                        icon = ((BitmapDrawable) drawable).getBitmap();
                    } else {
                        icon = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(icon);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }

                    String buttonText = context.getString(
                            R.string.real_time_protection_notification_button_open);

                    Intent intentExtra = new Intent(context, NotificationIntentActivity.class);
                    intentExtra.setAction(ACTION_NOTIFICATION_CLICKED);
                    intentExtra.putExtra(EXTRA_NOTIFICATION_ID, id);
                    intentExtra.putExtra(EXTRA_RISK, risk);

                    // The request code is the notification id, and FLAG_UPDATE_CURRENT replaces
                    // the extras of a pending intent already made for that id. The cancel intent
                    // below uses id + 1100 instead.
                    intent = PendingIntent.getActivity(context, id, intentExtra,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    Intent intentCancel = new Intent(context, NotificationIntentActivity.class);
                    intentCancel.setAction(ACTION_NOTIFICATION_CANCELED);
                    intentCancel.putExtra(EXTRA_NOTIFICATION_ID, id);
                    intentCancel.putExtra(EXTRA_RISK, risk);
                    PendingIntent cancelIntent = PendingIntent.getActivity(context, id + 1100,
                            intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Passing true sets autoCancel, so the safe notification goes away when
                    // tapped. The risk notification below passes false.
                    updateNotification(id, true, tickerText, contentTitle, contentText,
                            R.color.common_c4, intent, cancelIntent, icon, buttonText);

                    DataReporter.instance().record(1006,
                            10060701, 1);

                    DebugLog.info();

                }
                break;
            case 3:
                synchronized (this) {
                    int idRisk = msg.arg1;

                    // The risk notification is only drawn while some package still maps to this
                    // id. A result arriving after requestCancel has removed the package is
                    // dropped.
                    if (pkgToNotificationId.containsValue(idRisk)) {
                        risk = (Risk) msg.obj;
                        new StringBuilder("updateNotificationOnScanAppHasRisk(id = ").append(idRisk)
                                .append(", risk = ").append(risk.toString()).append(")");
                        DebugLog.debug();

                        int stringId;
                        // Level 4 gets the high-risk ticker. Every other risk case, meaning level
                        // 8 or a nonzero riskType, gets the malware ticker.
                        if (risk.level == 4) {
                            stringId = R.string.real_time_protection_notification_ticker_high_risk;
                        } else {
                            stringId = R.string.real_time_protection_notification_ticker_malware;
                        }

                        String tickerText = context.getString(stringId).replace("%%", risk.appName);
                        String contentTitle = context.getString(
                                R.string.homepage_risky_btn);
                        String contentText = risk.appName;

                        Intent intentExtra = new Intent(context, NotificationIntentActivity.class);
                        intentExtra.setAction(ACTION_NOTIFICATION_CLICKED);
                        intentExtra.putExtra(EXTRA_NOTIFICATION_ID, idRisk);
                        intentExtra.putExtra(EXTRA_RISK, risk);

                        PendingIntent intent = PendingIntent.getActivity(context, idRisk,
                                intentExtra,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        Intent intentCancel = new Intent(context, NotificationIntentActivity.class);
                        intentCancel.setAction(ACTION_NOTIFICATION_CANCELED);
                        intentCancel.putExtra(EXTRA_NOTIFICATION_ID, idRisk);
                        intentCancel.putExtra(EXTRA_RISK, risk);
                        PendingIntent cancelIntent = PendingIntent.getActivity(context, idRisk
                                + 1100,
                                intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);

                        // Uses the common_cr title color, with no icon and no button text.
                        updateNotification(idRisk, false, tickerText, contentTitle, contentText,
                                R.color.common_cr, intent, cancelIntent, null, null);

                    }
                }

                break;
            default:

                EventHandled = false;
                break;
        }

        return EventHandled;
    }

}
