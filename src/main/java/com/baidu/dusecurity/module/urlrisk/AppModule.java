/*
 * Reacts to URL check results from HistoryMonitor. Result type 1 is reported and, at most once a
 * day, briefly shown to the user: as a toast on API 21 and up, or as a notification below that.
 * Types 3 and 4, when URL protection is on in AppSettings, build and show a full-width
 * UrlRiskDialog over other apps with a stop and a continue button, and report the button that is
 * pressed. The daily limit lives in a static field, so it starts over when the process restarts.
 */
package com.baidu.dusecurity.module.urlrisk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.logging.DebugLog;
import com.baidu.xsecurity.core.urlcheck.HistoryMonitor;

import java.util.Timer;
import java.util.TimerTask;

public final class AppModule implements HistoryMonitor.ResultListener
{
    /**
     * The application context, not the caller's, is kept; every toast, notification and dialog
     * below is built from it.
     */
    private Context appContext;

    // 记录最后提示时间
    private static long lastNotifyTime = 0;
    public AppModule(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public final void onResult(Uri uri, byte type) {
        if (type == 1)
        {
            final Context context = appContext;
            DataReporter.instance().record(1009, 10090101, 1);

            // Zero means no notice has been shown since the process started, so the first notice
            // is always shown and also reports the URL.
            if (lastNotifyTime==0) {
                lastNotifyTime = System.currentTimeMillis();
                DataReporter.instance().record(1009, 10090501, 1);
                DataReporter.instance().record(1009, 10090502, uri.toString());
            }
            else {
                // 一天只提示一次
                if (System.currentTimeMillis()-lastNotifyTime < DateUtils.DAY_IN_MILLIS) {
                    // A notice 23 hours after the last one is dropped; one after 25 hours is shown
                    // and restarts the count.
                    return;
                }
                lastNotifyTime = System.currentTimeMillis();
            }

            // On API 21 and above only a toast is shown; older versions get a custom-layout
            // notification.
            if (Build.VERSION.SDK_INT >= 21) {
                Toast toast = Toast.makeText(context, R.string.url_notification_ticker, Toast.LENGTH_SHORT);
                toast.show();
            }
            else {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
                views.setImageViewResource(R.id.notification_icon, R.mipmap.ic_dusecurity_logo);
                views.setTextViewText(R.id.notification_title, context.getText(R.string.url_notification_title));
                views.setTextViewText(R.id.notification_text, context.getText(R.string.url_notification_content));

                final NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_dusecurity_logo_white)
                        .setTicker(context.getText(R.string.url_notification_ticker))
                        .setContent(views);
                notificationBuilder.setNumber(1);
                Notification notification = notificationBuilder.build();

                notification.flags |= 16;
                // Id 1 is reused, so a new notice replaces any that is still showing, and the
                // cancel below removes it.
                systemService.notify(1, notification);
                final Timer timer = new Timer();
                // remove the notification again after three seconds
                timer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        // Runs on the Timer's own thread; cancelling the timer inside this run
                        // stops the repeating schedule after its first firing.
                        systemService.cancel(1);
                        timer.cancel();
                    }

                }, 3000L, 3000L);
            }
        }
        else if (((type == 3) || (type == 4)) && AppSettings.isUrlProtectionCheck(appContext)) {// 恶意网址防护是否打开
            // A dialog on a non-activity context needs a system window type, which is set further
            // down before show.
            final Context context = appContext;
            UrlRiskDialog.Builder builder = new UrlRiskDialog.Builder(context);
            builder.continueListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    DataReporter.instance().record(1009, 10090201, 1);
                }
            };
            builder.stopListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // reopen the browser that belongs to the risky url
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("about:blank"));
                    // Lists every activity that can view about:blank and starts the first one
                    // whose package name appears anywhere in the risky URL's text. If none
                    // matches, nothing is started, but the event is still reported and the dialog
                    // dismissed.
                    for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                        if (uri.toString().indexOf(info.activityInfo.applicationInfo.packageName) < 0)
                            continue;
                        ActivityInfo activityInfo = info.activityInfo;
                        ComponentName cName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                        // Starting an activity from a non-activity context requires a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cName);
                        context.startActivity(intent);
                        break;
                    }

                    DataReporter.instance().record(1009, 10090301, 1);
                    dialogInterface.dismiss();
                }
            };
            // Types 3 and 4 differ only in their title and message text and in the value reported
            // after show.
            if (type == 3) {
                builder.setTitle(R.string.url_qizha_title).setMessage(R.string.url_qizha_des);
            }
            else if (type == 4) {
                builder.setTitle(R.string.url_risk_title).setMessage(R.string.url_risk_des);
            }

            LayoutInflater inflater = (LayoutInflater)builder.context.getSystemService("layout_inflater");
            final UrlRiskDialog dialog = new UrlRiskDialog(builder.context);
            View dialogView = inflater.inflate(R.layout.url_risk_dialog, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
            dialog.addContentView(dialogView, layoutParams);
            View button = dialogView.findViewById(R.id.url_risk_dialog_stop);
            // Both buttons forward to the builder's listeners with this dialog and which = -1, so
            // each listener dismisses the same dialog that is shown.
            if (builder.stopListener != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        builder.stopListener.onClick(dialog, -1);
                    }
                });
            }

            button = dialogView.findViewById(R.id.url_risk_dialog_continue);
            if (builder.continueListener != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        builder.continueListener.onClick(dialog, -1);
                    }
                });
            }

            // TYPE_PHONE lets the dialog appear as a system window over whatever app is in front,
            // without an owning activity.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);

            dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(dialogView);
            // Title and message keep the layout's own text when the builder left them null.
            if (builder.message != null) {
                ((TextView)dialogView.findViewById(R.id.url_risk_dialog_message)).setText(builder.message);
            }

            if (builder.title != null) {
                ((TextView)dialogView.findViewById(R.id.url_risk_dialog_title)).setText(builder.title);
            }

            DisplayMetrics metrics = builder.context.getResources().getDisplayMetrics();
            // The dialog takes the full screen width and the screen height less 80 dp, anchored
            // bottom-left, so a strip at the top stays uncovered; if dpToPx gives 240 px for 80
            // dp, a 1920 px screen yields 1680 px.
            dialogView.getLayoutParams().width = metrics.widthPixels;
            dialogView.getLayoutParams().height = ((int)(metrics.heightPixels - DensityUtil.dpToPx(builder.context, 80.0F)));
            dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
            // show() returns without showing when another UrlRiskDialog is already up, but the
            // report below still runs.
            dialog.show();

            DataReporter.instance().record(1009, 10090101, type==3 ? 2:3);

            DebugLog.log();
        }
    }
}
