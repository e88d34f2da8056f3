/*
 * Shows an introduction screen for notification management and moves on to the management screen
 * once this app's notification listener is enabled and the inner access preference is set. On
 * resume it checks both conditions and, if both hold, opens NotificationManagementActivity and
 * finishes itself. The open-now button sets the preference, then either opens management directly
 * or opens the system notification listener settings with a guide overlay added through
 * WindowManager. That overlay is removed by its close button, by IntroduceHandler message 1 five
 * seconds later, by the settings result, or on destroy.
 */
package com.baidu.dusecurity.module.notificationmanagement.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.dusecurity.base.SecondaryActivity;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.notificationmanagement.prefs.PreferenceUtils;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.app.IntentUtils;

import java.lang.ref.WeakReference;

/**
 * 手机管家通知管理权限申请/设置的activity
 */
public class NotificationIntroduceActivity extends SecondaryActivity {

    /**
     * Set to the activity itself in onCreate; removeOverlay uses it to reach the application-level
     * WindowManager, the same service the overlay was added to.
     */
    private Context appContext;
    private LinearLayout backIcon;
    /**
     * Guide overlay currently attached through WindowManager, or null when none is showing;
     * removeOverlay treats null as nothing to remove and resets it to null after removal, so
     * repeated calls do nothing.
     */
    View overlayView;
    /**
     * Created in onCreate, before any click can post to it; message 1 is the delayed overlay
     * timeout.
     */
    IntroduceHandler introduceHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_introduce);

        appContext = this;
        introduceHandler = new IntroduceHandler(this);

    }

    @Override
    protected void onResume() {
        // 如果已获取访问通知栏权限，立即跳转
        if (isNotificationListenerEnabled(this) && PreferenceUtils.getBoolean(this, "is_notification_inner_access_open")) {
            // startManagementActivity calls finish(), but the rest of onResume still runs, so the
            // listeners below are attached even on this path.
            startManagementActivity();
        }

        // Listeners are set again on every resume; each call replaces the listener set on the
        // previous resume.
        backIcon = (LinearLayout) findViewById(R.id.notification_introduce_back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button openNowButton = (Button) findViewById(R.id.notification_button_open_now);
        openNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is saved before the permission check, so after the user enables
                // the listener in settings and comes back, onResume sees both conditions true and
                // opens management.
                PreferenceUtils.saveBoolean(NotificationIntroduceActivity.this, "is_notification_inner_access_open", true);
                DataReporter.instance().record(1010, 10101101, 1);

                // 已获取权限，跳转至管理界面
                if (isNotificationListenerEnabled(NotificationIntroduceActivity.this)) {
                    startManagementActivity();
                } else {
                    DataReporter.instance().record(1010, 10100101, 1);
                    Intent i = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    // If no activity handles the settings intent nothing more happens: no overlay
                    // and no navigation, though the preference and the reports above are already
                    // recorded.
                    if (IntentUtils.isIntentAvailable(NotificationIntroduceActivity.this, i)) {
                        // Drops a pending timeout from an earlier tap so that an old timer cannot
                        // remove the new overlay early.
                        introduceHandler.removeMessages(1);
                        // 添加悬浮窗后跳转至系统设置
                        final WindowManager.LayoutParams viewParams = new WindowManager.LayoutParams();
                        final WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            viewParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        } else {
                            viewParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                        }
                        viewParams.format = PixelFormat.RGB_565;
                        viewParams.flags = 2228392;
                        viewParams.gravity = Gravity.BOTTOM; // default = Gravity.BOTTOM
                        viewParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        // 根据屏幕方向更新View的大小布局
                        Point point = new Point();
                        wm.getDefaultDisplay().getSize(point);
                        // A display narrower than it is tall counts as portrait: for a 1080x1920
                        // display the bar is 1080 px wide, the dimen tall and at the bottom;
                        // otherwise its width is the dimen, its height is point.x and it sits at
                        // the start edge.
                        if (point.x < point.y) {
                            viewParams.width = point.x;
                            viewParams.height = (int) getResources().getDimension(R.dimen.notification_accessibility_height);
                            viewParams.gravity = Gravity.BOTTOM;
                        } else {
                            viewParams.width = (int) getResources().getDimension(R.dimen.notification_accessibility_height);
                            viewParams.height = point.x;
                            viewParams.gravity = Gravity.START;
                        }
                        LayoutInflater inflater = LayoutInflater.from(NotificationIntroduceActivity.this);
                        overlayView = inflater.inflate(R.layout.layout_notification_access_window, null);
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                        overlayView.setLayoutParams(lp);
                        // The overlay is attached before the settings activity is started, so it
                        // is already on screen when settings opens.
                        wm.addView(overlayView, viewParams);
                        // 5000 ms later IntroduceHandler receives what 1 and calls removeOverlay,
                        // unless the overlay is already gone.
                        introduceHandler.sendEmptyMessageDelayed(1, 5000);
                        View close = overlayView.findViewById(R.id.notification_accessibility_close_btn);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeOverlay();
                            }
                        });
                        // onActivityResult removes the overlay whenever any result comes back, so
                        // returning from settings clears it before the timeout.
                        startActivityForResult(i, 0);
                    }
                }
            }
        });

        super.onResume();
    }

    /**
     * 打开管理界面并结束当前界面
     */
    final void startManagementActivity() {
        // NotificationManagementActivity only reacts to the value "NotificationBar", so this
        // source leaves it on its default tab; finish() takes the intro off the back stack.
        Intent intent = new Intent(this, NotificationManagementActivity.class);
        intent.putExtra("Source Of Intent", "NotificationIntroduceActivity");
        startActivity(intent);
        finish();
    }

    /**
     * 通知监听服务是否开启
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        // 获取手机管家的包名
        String pkgName = context.getPackageName();
        // 获取已开启通知监听服务的组件
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // The setting holds colon-separated flattened component names, for example
        // "a.b/a.b.Svc:c.d/c.d.Other"; an empty or null value gives false, and a listener from any
        // service of this package counts as enabled.
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // Entries that unflattenFromString cannot parse come back null and are skipped.
                if (cn != null) {
                    // 如果该列表中的服务包名与手机管家包名相同,则返回true
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Covers the case where the activity is destroyed while the overlay is still showing,
        // before the timeout or the settings result.
        removeOverlay();
        super.onDestroy();
    }

    /** 根据overlayView是否为null，移除悬浮窗的view */
    final void removeOverlay() {
        // Uses the application context's WindowManager, the same one the click handler added the
        // overlay through.
        if (null != overlayView) {
            ((WindowManager) appContext.getApplicationContext().getSystemService(WINDOW_SERVICE)).removeView(overlayView);
            overlayView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        removeOverlay();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static and holding the activity only weakly, so a pending delayed message does not keep a
     * finished activity reachable; if the reference is cleared or is not a
     * NotificationIntroduceActivity, the message is dropped.
     */
    static final class IntroduceHandler extends Handler {
        private final WeakReference activityRef;

        public IntroduceHandler(Object activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            final Object ref = activityRef.get();
            if (null != ref && ref instanceof NotificationIntroduceActivity) {
                if (msg.what == 1) {
                    ((NotificationIntroduceActivity) ref).removeOverlay();
                }
            }
        }
    }

}
