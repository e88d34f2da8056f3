/*
 * Main activity that picks its first screen from the "main_launch_type" bit flags of its intent,
 * hosts it in a ScreenContainer, and forwards back presses, system-dialog closes and lifecycle
 * steps to the current screen. onCreate also starts a background thread that records memory,
 * storage and network type, records first-start events once, cancels notifications and runs an
 * UpdateChecker. onDestroy waits for that thread and records the session length in seconds. Later
 * intents are handled in onNewIntent by the same flags, checked in a fixed priority order where
 * the first matching flag wins.
 */
package com.baidu.dusecurity.mainframe.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.baidu.dusecurity.base.SingleInstanceScanActivity;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.MvpPresenterHolder;
import com.baidu.dusecurity.module.scanbyshortcut.OneKeyScanAnimation;
import com.baidu.dusecurity.module.scanbyshortcut.util.ShortcutCreator;
import com.baidu.dusecurity.module.trojan.state.TrojanStateControl;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.module.trojan.view.homepage.HomepageController;
import com.baidu.dusecurity.module.trojan.view.scansdpage.ScanSdPageFragment;
import com.baidu.dusecurity.mvp.Navigator;
import com.baidu.dusecurity.mvp.Res;
import com.baidu.dusecurity.mvp.Screen;
import com.baidu.dusecurity.mvp.ScreenContainer;
import com.baidu.dusecurity.mvp.ScreenProvider;
import com.baidu.dusecurity.mvp.util.Preconditions;
import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.dusecurity.notification.BackgroundNotificationManager;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.DeviceInfo;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

import java.util.Date;

public class SlidingMenuActivity extends SingleInstanceScanActivity implements ScreenProvider {
    private final int     codeFirst  = 1008;

    private final int     codeSecond = 1009;

    private boolean              hasStarted         = false;

    private boolean                  fromNewIntent      = false;

    Drawable                         background         = null;
    Handler                          handler            = null;

    /**
     * True between onPause and onResume; while set, the close-dialog receiver ignores broadcasts.
     */
    private boolean                  paused             = false;

    private Screen                   presenter;

    // 状态控制类
    private TrojanStateControl       stateControl       = new TrojanStateControl();

    private Thread dataThread = null;
    private long startTime = 0;

    /**
     * Shared-preference file and key of the first-start flag; it is read with default true, so a
     * fresh install counts as a first start.
     */
    final String prefsName = "appinfo";
    final String key = "firstStartup";

    /**
     * Home-key and recent-apps closes stop the current screen, but only while not paused; other
     * reasons such as "globalactions" are ignored.
     */
    final class CloseDialogReceiver extends BroadcastReceiver {
        final String reasonExtra = "reason";
        final String globalActionsReason = "globalactions";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(reasonExtra);
                if (!paused && reason != null) {
                    if (reason.equals(homeKeyReason)) {
                        getScreen().onStop();
                    } else if (reason.equals(recentAppsReason)) {
                        getScreen().onStop();
                    }
                }
            }
        }
    }

    CloseDialogReceiver closeDialogReceiver;

    /**
     * Built in an instance initializer so it exists before onCreate; its init call must run before
     * getRouter or getScreen succeed.
     */
    private final ScreenContainer routerDelegate;
    {
        routerDelegate = new ScreenContainer(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        super.onCreate(savedInstanceState);
        DebugLog.trace();
        closeDialogReceiver = new CloseDialogReceiver();
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        fromNewIntent = true;
        // 106 survives only when flag 8 or 512 wins; the other branches set 101 or 107. Flags are
        // tested in order, e.g. launchType 12 (4|8) takes the flag-4 branch and gets 101.
        int launchScreen = 106;
        int launchType = getIntent().getIntExtra("main_launch_type", 0);
        if ((launchType & 4) == 4) {
            // Flag 4 also opens SettingActivity on top, with launch type 128, and reloads the menu
            // extension.
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("main_launch_type", 128);
            startActivity(intent);
            stateControl.ChangeStateCommand(1606, null);
            // 加载Menu
            MenuExtension.load();
            DebugLog.trace();
            launchScreen = 101;
        } else if ((launchType & 16) == 16 || (launchType & 32) == 32) {
            DebugLog.trace();
            launchScreen = 101;
        } else if ((launchType & 8) == 8) {
            TrojanHomeUtil.getInstance().isScanning = true;
            DebugLog.trace();
        } else if ((launchType & 512) == 512) {
            DebugLog.trace();
        } else if ((launchType & 1024) == 1024) {
            DebugLog.trace();
            launchScreen = 107;
        } else {
            launchScreen = 101;
        }

        routerDelegate.init(Res.LayoutRes.view_base, Res.IdRes.view_base, MvpPresenterHolder.getInstance().getPresenter());
        // Screen 107 shows the SD scan page with background state 2; every other code goes to the
        // home page with state 1.
        if (launchScreen == 107) {
            TrojanHomeUtil.getInstance().setBackgroundForState(2);
            presenter = new ScanSdPageFragment(504);
            getRouter().goTo(presenter);
        } else {
            TrojanHomeUtil.getInstance().setBackgroundForState(1);
            presenter = new HomepageController(launchScreen);
            getRouter().goTo(presenter);
        }
        if (null != presenter) {
            presenter.onCreate();
        }
        // The thread is created only when none exists for this instance, and onDestroy joins it
        // before clearing the field.
        if (dataThread == null) {
            dataThread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    DataReporter.instance().record(1000, 10000100, 1);
                    DataReporter.instance().record(1000, 10000600,
                            DeviceInfo.getRamSize());
                    DataReporter.instance().record(1000, 10000601,
                            DeviceInfo.getStorageSize());
                    // 0: none, 1: wifi, 2: 2G, 3: 3G, 4: 4G
                    int network = 0;
                    ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Without a connectivity manager the network code stays 0.
                    if (connectManager == null) {

                    } else {
                        NetworkInfo nwinfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // Wi-Fi is checked first, so it wins when both Wi-Fi and mobile are
                        // connected.
                        if (nwinfo != null && NetworkInfo.State.CONNECTED == nwinfo.getState()) {
                            network = 1;
                        } else {
                            nwinfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            if (nwinfo != null && NetworkInfo.State.CONNECTED == nwinfo.getState()) {
                                TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                                if (tm == null) {
                                } else {
                                    // Mobile types not listed here, such as an unknown type, keep
                                    // the code at 0.
                                    switch (tm.getNetworkType()) {
                                        case TelephonyManager.NETWORK_TYPE_CDMA:
                                        case TelephonyManager.NETWORK_TYPE_IDEN:
                                        case TelephonyManager.NETWORK_TYPE_GPRS:
                                        case TelephonyManager.NETWORK_TYPE_EDGE:
                                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                                            network = 2;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                                        case TelephonyManager.NETWORK_TYPE_HSPA:
                                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                                        case TelephonyManager.NETWORK_TYPE_UMTS:
                                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                                            network = 3;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_LTE:
                                            network = 4;
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    DataReporter.instance().record(1000, 10000300,
                            network);
                }
            });
            dataThread.start();
        }
        // Seconds since the epoch; onDestroy subtracts it to get the session length.
        startTime = (new Date()).getTime() / 1000;
        if (PrefsManager.getInstance().getBoolean(this.getApplicationContext(), prefsName, key, true)) {
            // 上报启动时间，用户第一次使用
            DataReporter.instance().send(1000, 10000700, 1);
            DataReporter2.reportEvent(this, "FIRST_START_UP", "");

            // Cleared right after the first-start reports, so later starts skip this block.
            PrefsManager.getInstance().putBoolean(this.getApplicationContext(), prefsName, key, false);
            // 桌面添加一键扫描快捷方式
            String title = getResources().getString(R.string.oks_launcher_one_key_scan);
            ShortcutCreator.createShortcut(this, title, OneKeyScanAnimation.class.getName());
        }
        BackgroundNotificationManager.cancelNotification(this);
        // 取消各种状态栏通知
        BackgroundNotificationManager.cancelNotification(this);
        DebugLog.trace();
        // Uses this activity as the dialog context, so any update prompt is shown over it.
        new UpdateChecker(this).check();
    }

    @Override
    protected void onDestroy() {
        if (null != dataThread) {
            try {
                // Blocks the main thread until the report thread finishes, so its records precede
                // the duration record.
                dataThread.join();
            } catch (InterruptedException e) {
            }
            dataThread = null;
        }
        super.onDestroy();
        if (0 < startTime) {
            // The field is reused for the duration, e.g. start 1000 and destroy at 1090 records
            // 90.
            startTime = (new Date()).getTime() / 1000 - startTime;
            DataReporter.instance().record(1000, 10000800, (int) startTime);
        }
        DebugLog.trace();
        // Pairs with the registration in onCreate.
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
        }
    }

  
    @Override
    protected void onResume() {
        super.onResume();
        // Lets the close-dialog receiver act again.
        paused = false;
        if (getScreen() != null) {
            getScreen().onPause();
        }
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * setIntent makes later getIntent calls see the new flags. 0 does nothing; otherwise flags 8,
     * 64, 2, 512 and 1024 are tested in that order and the first match wins, with any other value
     * switching state 1604 without animation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int launchType = getIntent().getIntExtra("main_launch_type",
                0);
        if (launchType == 0) {
            DebugLog.trace();
        } else if ((launchType & 8) == 8) {
            DebugLog.trace();
            fromNewIntent = true;
            TrojanHomeUtil.getInstance().isScanning = true;
            getScreen().onResume();
        } else if ((launchType & 64) == 64) {
            fromNewIntent = false;
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            stateControl.ChangeStateCommand(1603, null);
            DebugLog.trace();
        } else if ((launchType & 2) == 2) {
            fromNewIntent = true;
            overridePendingTransition(0, R.anim.slide_right_out);
            DebugLog.trace();
        } else if ((launchType & 512) == 512) {
            DebugLog.trace();
            getScreen().onResume();
        } else if ((launchType & 1024) == 1024) {
            DebugLog.trace();
            // Flag 1024 pushes a fresh SD scan page with a transition rather than replacing the
            // screen silently.
            getRouter().goToWithTransition(new ScanSdPageFragment(504), null);
        } else {
            overridePendingTransition(0, 0);
            stateControl.ChangeStateCommand(1604, null);
            DebugLog.trace();
        }
        fromNewIntent = false;
    }
  
    @Override
    protected void onPause() {
        super.onPause();
        // Set after super.onPause so the close-dialog receiver stops reacting until onResume.
        paused = true;
        getScreen().onDestroy();
        DebugLog.trace();
    }

   
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public final Screen getScreen() {
        return (Screen) Preconditions.checkNotNull(routerDelegate.getScreen(), "Current screen is null.");
    }

    /**
     * Fails when init has not yet given the container a router.
     */
    private Navigator getRouter() {
        Preconditions.checkState(routerDelegate.getRouter() != null,
                "Router is null. Make sure to call RouterDelegate.init().");
        return routerDelegate.getRouter();
    }

    /**
     * super is not called, so the current screen alone decides what back does, including whether
     * the activity finishes.
     */
    @Override
    public void onBackPressed() {
        getScreen().onBackPressed();
    }
}
