/*
 * Runs the trojan-scan homepage. When the view attaches, it looks up presenters for the ring
 * button, moon button, beacon, two sea waves, scan panel and header. Once all are ready, it sends
 * initial state commands chosen from the launch mode. Readiness callbacks from those presenters
 * post messages to a private Handler, which sets flags on a HomepageStepQueue and advances it. A
 * fixed-delay timer posts a moon-and-beacon message every 3000 ms until it is cancelled. Scanner
 * callbacks update the scan panel texts, record counters on the TrojanHomeUtil singleton and send
 * numeric commands to TrojanStateControl.
 */
package com.baidu.dusecurity.module.trojan.view.homepage;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.View;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.trojan.RiskResultListener;
import com.baidu.dusecurity.module.trojan.TrojanScanListener;
import com.baidu.dusecurity.module.trojan.TrojanStatusListener;
import com.baidu.dusecurity.module.trojan.config.TaskScheduler;
import com.baidu.dusecurity.module.trojan.config.TrojanConfig;
import com.baidu.dusecurity.module.trojan.manager.AdCloudControl;
import com.baidu.dusecurity.module.trojan.manager.TrojanRiskManager;
import com.baidu.dusecurity.module.trojan.manager.TrojanScanManager;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.controller.TrojanScanController;
import com.baidu.dusecurity.module.trojan.state.TrojanStateControl;
import com.baidu.dusecurity.module.trojan.uiutils.appscanview.AppScanPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.arrowview.ArrowPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.beaconview.BeaconGradientCache;
import com.baidu.dusecurity.module.trojan.uiutils.beaconview.BeaconPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.headerview.HeaderPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.moonbtnview.MoonButtonPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.ringbtnview.RingButtonPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.seawaveview.WavePresenter;
import com.baidu.dusecurity.module.trojan.uiutils.span.SpanTextBuilder;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.module.trojan.view.finishpage.FinishPageFragment;
import com.baidu.dusecurity.mvp.Navigator;
import com.baidu.dusecurity.mvp.Presenters;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements many callback interfaces so that the scanner, risk manager, step queue and each child
 * presenter can call back into this one object.
 */
public final class HomepagePresenter
        extends BasePresenter
        implements TrojanStatusListener, TrojanScanListener, RiskResultListener,
        SpanTextBuilder.Builder.ClickCallback,
        AppScanPresenter.AppScanListener,
        BeaconPresenter.TurnOnListener,
        HeaderPresenter.HeaderPresenterCallback,
        MoonButtonPresenter.OnAnimationFinished,
        RingButtonPresenter.RingScheduler, RingButtonPresenter.PointsListener,
        RingButtonPresenter.RingButtonOwner,
        HomepageStepQueue.StepCallback {
    /**
     * These fields are final with constant initializers, so they are compile-time constants; that
     * lets the handler's switch use them as case labels for Message.what.
     */
    private final int stateIdle = 1000;
    /**
     * Posted by onPointsReady; the handler maps it to the queue's firstReady flag.
     */
    private final int stateScanStart = 1001;
    /**
     * Posted by onFinished; the handler maps it to secondReady.
     */
    private final int stateScanRunning = 1002;
    /**
     * Posted by onTurnOn; the handler maps it to thirdReady.
     */
    private final int stateScanPaused = 1003;
    private final int stateScanDone = 1004;
    private final int stateSafe = 2000;
    /**
     * Posted by each moon-timer tick; the handler restarts the moonlight animation and expands the
     * beacon.
     */
    private final int stateDanger = 2001;
    /**
     * Read by onScanFinish to choose between reporting results (command 1334) and restoring alpha
     * (command 1624); reset to false at the end of every finish.
     */
    public boolean animationCancelled = false;
    public final Navigator navigator;
    public TrojanStateControl stateControl;
    public HomepageView2 homepageView;
    /**
     * The child presenters are looked up by view id in onAttached and may be null, which is why
     * nearly every use below is null-checked.
     */
    RingButtonPresenter ringButtonView;
    public AppScanPresenter appScanView;
    MoonButtonPresenter moonButtonView;
    BeaconPresenter beaconView;
    public WavePresenter firstSeaWaveView;
    public WavePresenter secondSeaWaveView;
    public HeaderPresenter headerView;
    public HomepageListener listener;
    public Context context;
    /**
     * Created in the constructor; the callbacks that post to it recreate it if it is null.
     */
    HomepageHandler handler;
    /**
     * Non-null while the moon timer is scheduled; startMoonTimer schedules only when it is null,
     * so repeated calls do not stack timers.
     */
    private ScheduledFuture scanTimer;
    public HomepageStepQueue
            homepageController; // HomepageStepQueue manages the Ordering and flow control for HomepagePresenter
    private int pageMode = -1; // launch mode, reset after applyInitialState
    /**
     * Passed as the third argument of setLayoutBounds in updateBackground; nothing in this class
     * changes it.
     */
    private int scanDelay = 1000;
    /**
     * True means the next progress callback starts the ring rotation. The first progress callback
     * clears it, and finish or error sets it again.
     */
    private boolean progressStarted = true;
    /**
     * When false, onScanFinish also asks TrojanHomeUtil to show the scan result.
     */
    public boolean autoScanEnabled = true;

    /**
     * Initializes the homepage presenter.
     * @param mode mode for the homepage to initialize with
     * @param navigator app navigator instance for when we need to go somewhere else
     * @param context Activity context for class type-specific actions
     */
    public HomepagePresenter(int mode, Navigator navigator, Context context, HomepageListener listener) {
        // Kept until onAllReady consumes it. onAttached also reads it for mode 101, so onAttached
        // must run before onAllReady.
        pageMode = mode;
        this.navigator = navigator;
        this.context = context;
        this.listener = listener;
        // The no-argument Handler constructor binds to the calling thread's Looper, so this
        // presenter must be built on a thread that has one, normally the main thread.
        handler = createHandler();
        homepageController = new HomepageStepQueue(this);
        stateControl = new TrojanStateControl();
        // Registered for risk results here and removed in onDetached.
        TrojanRiskManager.getInstance().addListener(this);
    }

    @Override
    public final void onAttached(HasContext view) {
        // Assumes the attached view is a HomepageView2; any other view type throws
        // ClassCastException.
        HomepageView2 homepage = (HomepageView2) view;
        DebugLog.trace();
        homepageView = homepage;
        homepageView.showScanningState();

        ringButtonView = (RingButtonPresenter) Presenters.getPresenter(view.getContext(), R.id.ringbtn);
        moonButtonView = (MoonButtonPresenter) Presenters.getPresenter(view.getContext(), R.id.floatbtn);
        beaconView = (BeaconPresenter) Presenters.getPresenter(view.getContext(), R.id.beacon);
        firstSeaWaveView = (WavePresenter) Presenters.getPresenter(view.getContext(), R.id.seawave_first);
        secondSeaWaveView = (WavePresenter) Presenters.getPresenter(view.getContext(), R.id.seawave_second);
        // Launch mode 101 gets the yellow mountain and both sea waves visible from the moment of
        // attach.
        if (pageMode == 101) {
            homepageView.setMountainDrawable(R.drawable.bg_dusecurity_main_mountain_yellow);
            homepageView.setFirstSeaWaveVisiable(View.VISIBLE);
            homepageView.setSecondSeaWaveVisiable(View.VISIBLE);
        }
        appScanView = (AppScanPresenter) Presenters.getPresenter(view.getContext(), R.id.appscan_view);
        headerView = (HeaderPresenter) Presenters.getPresenter(view.getContext(), R.id.main_title_layout);
    }

    /**
     * Undoes the registrations and stops the timer, but leaves the moon and beacon animations as
     * they are; stopMoonTimer is what resets those.
     */
    @Override
    public final void onDetached() {
        DebugLog.trace();
        TrojanHomeUtil.getInstance();
        TrojanScanController.removeListener(this);
        TrojanRiskManager.getInstance().removeListener(this);
        if (scanTimer != null) {
            // cancel(true) interrupts a tick in progress. Nulling the field lets a later
            // startMoonTimer schedule a new timer.
            scanTimer.cancel(true);
            scanTimer = null;
        }
    }

    /**
     * Creates the handler that receives the homepage step messages.
     * @return a new handler instance
     */
    private HomepageHandler createHandler() {
        return new HomepageHandler();
    }

    /**
     * Sets up the header and triggers the initial state change for the mode passed to the constructor.
     */
    @Override
    public final void onAllReady() {
        // Registers with the state control, passing 1 as its second argument, before any
        // ChangeStateCommand below is sent.
        stateControl.RegisterPresenter(this, 1);

        if (headerView != null) {
            // Modes 101 and 106 start the header arrow in state 0; every other mode, including -1,
            // uses state 1.
            if (pageMode != 101 && pageMode != 106) {
                headerView.setArrowState(1);
            } else {
                headerView.setArrowState(0);
            }
            HeaderPresenter header = headerView;
            if (header.view != null) {
                header.view.setViewText(header.context.getString(R.string.app_name));
            }
        }
        // Each mode maps to one or two commands sent in order: 104 sends 1604 then 1201, and 106
        // sends 1110 then 1201. Mode 102 first replays the return-from-scan animations, then sends
        // 1111. Unknown modes fall to 1110.
        switch (pageMode) {
            case 101:
                DebugLog.trace();
                stateControl.ChangeStateCommand(1110, null);
                break;
            case 102:
                DebugLog.trace();
                returnHomepageFromScan();
                stateControl.ChangeStateCommand(1111, null);
                break;
            case 103:
                DebugLog.trace();
                stateControl.ChangeStateCommand(1604, null);
                break;
            case 104:
                DebugLog.trace();
                stateControl.ChangeStateCommand(1604, null);
                stateControl.ChangeStateCommand(1201, null);
                break;
            case 105:
                DebugLog.trace();
                stateControl.ChangeStateCommand(1604, null);
                break;
            case 106:
                DebugLog.trace();
                stateControl.ChangeStateCommand(1110, null);
                stateControl.ChangeStateCommand(1201, null);
                break;
            default:
                DebugLog.trace();
                stateControl.ChangeStateCommand(1110, null);
                break;
        }
        // After this, a repeat call to onAllReady takes the default 1110 path and sets arrow state
        // 1.
        pageMode = -1;
    }

    /**
     * Callback for when the initial sequence of animations have finished.
     */
    @Override
    public final void onFinished() {
        if (handler == null) {
            handler = createHandler();
        }
        Message msg = handler.obtainMessage();
        msg.what = stateScanRunning;
        handler.sendMessage(msg);
    }

    /**
     * Starts the periodic moon animation timer.
     */
    public final void startMoonTimer() {
        if (scanTimer == null) {
            scanTimer = TaskScheduler.getInstance().executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public final void run() {
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = stateDanger;
                        handler.sendMessage(msg);
                    }
                }
            }, 1L, 3000L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stops the moon timer and resets the moon and beacon animations.
     */
    public final void stopMoonTimer() {
        if (scanTimer != null) {
            scanTimer.cancel(true);
            scanTimer = null;
        }
        // The moon and beacon are reset only when both presenters exist.
        if (moonButtonView != null && beaconView != null) {
            MoonButtonPresenter moon = moonButtonView;
            if (moon.animator != null) {
                moon.animator.cancel();
                moon.animator = null;
            }
            moon.setMFirstProgress(1.0F);
            moon.setMSecondProgress(1.0F);
            moon.setMThirdProgress(1.0F);
            beaconView.view.resetLight();
        }
    }

    /**
     * Chain of events to set the gradients for the beacon before turning it on
     * @param width width of the animation cone
     * @param height height of the animation cone
     */
    public final void updateBeaconGradient(int width, int height) {
        if (beaconView != null && width > 0 && height > 0) {
            if (width > 0 && height > 0) {
                BeaconGradientCache cache = BeaconGradientCache.getInstance();
                for (int step = 0; step <= 20; step++) {
                    // Offset runs from 0.00 to 0.20. Step 10 gives offset 0.1 and color stops at
                    // 0.1, 0.3, 0.5 and 1.0; step 20 gives stops at 0.2, 0.6, 1.0 and 1.0.
                    float offset = step / 100.0F;
                    // The center uses integer halves, so a width of 401 gives a center x of 200.
                    // The radius is half the larger side: a 400 by 300 cone gets radius 200
                    // centered at (200, 150).
                    RadialGradient gradient = new RadialGradient(width / 2, height / 2,
                            width > height ? (float) (width / 2) : height / 2,
                            new int[]{285212671, 16777215, 16777215, 16777215},
                            new float[]{offset, 3.0F * offset, offset * 5.0F, 1.0F}, Shader.TileMode.REPEAT);
                    // Each gradient goes into the shared BeaconGradientCache at index step, and
                    // the whole cache list is passed to the view.
                    cache.gradients.add(step, gradient);
                }
                beaconView.view.setGradients(BeaconGradientCache.getInstance().gradients);
            }
            // Runs only inside the outer guard, so turn-on is never requested for a zero or
            // negative size.
            beaconView.turnOnCallback.onTurnOn();
        }
    }

    /**
     * Callback for when the beacon has been fully turned on.
     */
    @Override
    public final void onTurnOn() {
        if (handler == null) {
            handler = createHandler();
        }
        Message msg = handler.obtainMessage();
        msg.what = stateScanPaused;
        handler.sendMessage(msg);
    }

    /**
     * Enable or disable view
     * @param enable enable or disable middle layout and moon button
     */
    public final void setViewEnabled(boolean enable) {
        if (homepageView != null) {
            homepageView.setScanStarted(enable);
        }
    }

    /**
     * Callback for when the inner and outer trig points have finished calculating
     */
    @Override
    public final void onPointsReady() {
        if (handler == null) {
            handler = createHandler();
        }
        Message msg = handler.obtainMessage();
        msg.what = stateScanStart;
        handler.sendMessage(msg);
    }

    /**
     * Starts the first sea wave in the given area and applies its scanning style.
     * @param width width of wave animation area
     * @param height height of wave animation area
     */
    public final void updateFirstSeaWave(Context context, int width, int height) {
        if (firstSeaWaveView != null) {
            firstSeaWaveView.init(context, width, height);
            firstSeaWaveView.setStyle(1);
        }
    }

    /**
     * Initializes the second wave for the given area with style 4, the scanning-palette style used
     * in showScanningState.
     */
    public final void updateSecondSeaWave(Context context, int width, int height) {
        if (secondSeaWaveView != null) {
            secondSeaWaveView.init(context, width, height);
            secondSeaWaveView.setStyle(4);
        }
    }

    /**
     * runs the scanning pallette
     */
    public final void showScanningState() {
        TrojanHomeUtil.getInstance();
        TrojanHomeUtil.setBackgroundForState(1);

        if (homepageView != null) {
            homepageView.setSeaWaveOffsets(R.drawable.trojan_homepage_background_scan,
                    R.drawable.bg_dusecurity_main_mountain_yellow);
            homepageView.setFirstSeaWaveVisiable(View.VISIBLE);
            homepageView.setSecondSeaWaveVisiable(View.VISIBLE);
        }

        if (firstSeaWaveView != null) {
            firstSeaWaveView.setStyle(1);
        }
        if (secondSeaWaveView != null) {
            secondSeaWaveView.setStyle(4);
        }
    }

    /**
     * runs the safe pallette
     */
    public final void showSafeState() {
        TrojanHomeUtil.getInstance();
        TrojanHomeUtil.setBackgroundForState(2);

        if (homepageView != null) {
            homepageView.setSeaWaveOffsets(R.drawable.trojan_homepage_background_safe,
                    R.drawable.bg_dusecurity_main_mountain_blue);
            homepageView.setFirstSeaWaveVisiable(View.VISIBLE);
            homepageView.setSecondSeaWaveVisiable(View.VISIBLE);
        }

        if (firstSeaWaveView != null) {
            firstSeaWaveView.setStyle(2);
        }
        if (secondSeaWaveView != null) {
            secondSeaWaveView.setStyle(5);
        }
    }

    /**
     * runs the danger pallette
     */
    public final void showDangerState() {
        TrojanHomeUtil.getInstance();
        TrojanHomeUtil.setBackgroundForState(3);
        if (homepageView != null) {
            homepageView.setSeaWaveOffsets(R.drawable.trojan_homepage_background_dangerous,
                    R.drawable.bg_dusecurity_main_mountain_red);
            homepageView.setFirstSeaWaveVisiable(View.VISIBLE);
            homepageView.setSecondSeaWaveVisiable(View.VISIBLE);
        }

        if (firstSeaWaveView != null) {
            firstSeaWaveView.setStyle(3);
        }
        if (secondSeaWaveView != null) {
            secondSeaWaveView.setStyle(6);
        }
    }

    /**
     * Updates the homepage status texts from the time of the last scan.
     */
    public final void updateHomepageStatus() {
        Long lastScanTime = TrojanConfig.getLastScanTime(context);
        String scanText = formatLastScanTime(lastScanTime);
        if (homepageView != null) {
            homepageView.setHomepageStateText(context.getString(R.string.homepage_scan_btn));
        }
        if (appScanView != null) {
            // A stored time of zero means no scan is recorded, and that takes priority over the
            // completion flag.
            if (lastScanTime == 0) {
                appScanView.setType(context.getString(R.string.homepage_scan_status_not_scanned));
            } else {
                if (TrojanHomeUtil.getInstance().isComplete) {
                    appScanView.setType(
                            context.getString(R.string.homepage_scan_status_uncompleted));
                } else {
                    appScanView.setType(
                            context.getString(R.string.homepage_scan_status_suggest_scan));
                }
            }
            appScanView.setContent(scanText);
            // The realtime-protection line shows only on the first start-up. Marking it done makes
            // every later call show an empty risk line instead.
            if (TrojanHomeUtil.getInstance().isFirstStartUp(context)) {
                appScanView.setRiskCount(
                        context.getString(R.string.trojan_homepage_static_text_realtime_protect));
                TrojanHomeUtil.getInstance().markFirstStartUpDone(context);
            } else {
                appScanView.setRiskCount("");
            }
            appScanView.setContentClickable(false, null);
        }
    }

    /**
     * Owner method for formatting the last-known scan time string
     * @param lastScan long value indicating when in time the last scan was performed
     * @return formatted string describing how long ago the last scan was
     */
    private String formatLastScanTime(Long lastScan) {
        if (lastScan != 0) {
            Long duration = System.currentTimeMillis() - lastScan;
            // Anything from just after zero up to one full hour shows as 1.
            if (duration > 0 && duration <= 3600000) {
                return context.getString(R.string.homepage_last_scan_time1_btn_tips, "1");
            }
            // Both bounds here are strict, so exactly 86,400,000 ms matches no bucket. That value,
            // like a zero or negative duration, falls through to the first-scan text at the end.
            if (duration > 3600000 && duration < 86400000) {
                int hour = (int) (duration / 3600000) + 1;
                return context.getString(R.string.homepage_last_scan_time2_btn_tips,
                        String.valueOf(hour));
            }
            if (duration > 86400000 && duration <= 864000000) {
                int day = (int) (duration / 86400000) + 1;
                String temp = "" + String.valueOf(day);
                return context.getString(R.string.homepage_last_scan_time3_btn_tips,
                        String.valueOf(day));
            }
            // More than ten days (864,000,000 ms) uses the fixed text, which takes no number.
            if (duration > 864000000) {
                return context.getString(R.string.homepage_last_scan_time4_btn_tips);
            }
        }
        return context.getString(R.string.homepage_first_scan_btn_tips);
    }

    /**
     * Shows a safe status message at the relevant UI location depending on the results of the
     * last scan.
     */
    public final void updateSafeStatus() {
        Long lastScanTime = TrojanConfig.getLastScanTime(context);
        String scanText = formatLastScanTime(lastScanTime);
        if (homepageView != null) {
            homepageView.setHomepageStateText(context.getString(R.string.homepage_scan_btn));
        }
        if (appScanView != null) {
            if (TrojanHomeUtil.getInstance().isComplete) {
                appScanView.setType(context.getString(R.string.homepage_scan_status_uncompleted));
            } else {
                appScanView.setType(context.getString(R.string.homepage_safety_btn));
            }
            appScanView.setContent(scanText);
            ArrayList<String> settings = new ArrayList<String>();
            settings.add("AutoWifiCheck");
            settings.add("UrlProtectionCheck");
            settings.add("RealTimeProtection");
            settings.add("FileProtectionCheck");
            boolean enableRealTimeProtection = false;
            // One enabled setting among the four is enough to show the protection line; the loop
            // stops at the first match.
            for (String setting : settings) {
                if (AppSettings.isEnabled(context, setting)) {
                    enableRealTimeProtection = true;
                    break;
                }
            }
            if (enableRealTimeProtection) {
                appScanView.setRiskCount(
                        context.getString(R.string.trojan_homepage_static_text_realtime_protect));
            } else {
                appScanView.setRiskCount("");
            }
            appScanView.setContentClickable(false, null);
        }
    }

    /**
     * Shows a danger status message at the relevant UI location depending on the results of the
     * last scan.
     */
    public final void showDangerStatus() {
        TrojanStatReporter.reportRiskIgnored();
        int count = TrojanRiskManager.getInstance().getAppRiskCount();
        String countString = String.valueOf(count);
        // The trailing space separates the count text from the details text. The image span starts
        // at prefix.length(), so the icon covers only the details part.
        String prefix = context.getString(R.string.homepage_scan_status_danger_tips, countString)
                + " ";
        String content = prefix + context.getString(R.string.homepage_last_scan_info_btn_tips_details);

        if (homepageView != null) {
            homepageView.setHomepageStateText(context.getString(R.string.homepage_scan_btn));
        }
        int froward = R.drawable.ic_dusecurity_main_page_risky;
        String language =
                context.getResources().getConfiguration().locale.getCountry();
        // This checks the locale's country code, not its language. Only "EG" switches to the
        // left-pointing icon variant.
        if (language.equals("EG")) {
            froward = R.drawable.ic_dusecurity_main_page_risky_left;
        }

        if (appScanView != null) {
            // The icon span covers the details part that follows the danger tips
            SpannableString scanAppType = new SpanTextBuilder.Builder().withText(null, content)
                    .addImage(TrojanHomeUtil.getDrawable(context, froward), prefix.length(), content.length())
                    .text;
            if (appScanView.view != null) {
                appScanView.view.setScanAppType(scanAppType);
            }
            String scanText = formatLastScanTime(TrojanConfig.getLastScanTime(context));
            appScanView.setContent(scanText);
            appScanView.setRiskCount("");
            appScanView.setContentClickable(true, this);
        }
    }

    @Override
    public final void onSpanClick() {
    }

    /**
     * Triggers background update for homepage view
     * @param from state the background changes from
     * @param to state the background changes to
     */
    public final void updateBackground(int from, int to) {
        int source = R.drawable.trojan_homepage_background_scan;
        int target = R.drawable.trojan_homepage_background_scan;
        switch (from) {
            case 1:
                source = R.drawable.trojan_homepage_background_scan;
                break;
            case 2:
                source = R.drawable.trojan_homepage_background_safe;
                break;
            case 3:
                source = R.drawable.trojan_homepage_background_dangerous;
                break;
            default:
                source = R.drawable.trojan_homepage_background_scan;
                break;
        }
        switch (to) {
            case 2:
                target = R.drawable.trojan_homepage_background_safe;
                break;
            case 3:
                target = R.drawable.trojan_homepage_background_dangerous;
                break;
            default:
                target = R.drawable.trojan_homepage_background_scan;
                break;
        }
        if (homepageView != null) {
            if (source != target) {
                // The scan-to-safe change (1 to 2) is deliberately left without an animated
                // transition. For example, from 3 to 2 calls setLayoutBounds(dangerous, safe,
                // 1000, 2), while 1 to 2 does nothing.
                if (from != 1 || to != 2) {
                    homepageView.setLayoutBounds(source, target, scanDelay, to);
                }
            }
        }
    }

    /**
     * Updates the scanning progress readout and starts the ring animation on the first update.
     * @param progress current progress value for percentage 'progress-bar'
     */
    @Override
    public final void onScanProgress(int progress) {
        // Shows the progress as a percentage, e.g. 42 becomes "42%".
        if (homepageView != null) {
            String line = String.valueOf(progress) + "%";
            homepageView.setScanningProgress(line);
        }

        // Starts the ring rotation only on the first progress callback of a scan. The flag is
        // cleared here and set again on finish or error.
        if (progressStarted && ringButtonView != null) {
            RingButtonPresenter ring = ringButtonView;
            if (ring.view != null) {
                ring.view.startRotation();
            }
            progressStarted = false;
        }

        // From 70 percent on, every update sets the scan panel's type resource to 2.
        if (progress >= 70) {
            if (appScanView != null) {
                appScanView.setTypeRes(2);
            }
        }
    }

    /**
     * Resets the scan counters held in TrojanHomeUtil.
     */
    @Override
    public final void resetScanCounters() {
        TrojanHomeUtil.getInstance().scanProgress = 0;
        TrojanHomeUtil.getInstance().scanCount = 0;
    }

    /**
     * Respond to any risk found during scanning
     * @param risk the risk found by the scanner
     */
    @Override
    public final void onRiskFound(Risk risk) {
        if (risk.riskType != 0) {
            stateControl.ChangeStateCommand(1302, null);
        }
        TrojanHomeUtil.getInstance().incrementScanCount();
        TrojanRiskManager.getInstance().addRisk(risk);
        String name = risk.appName;
        TrojanHomeUtil.getInstance().scanProgress++;

        if (appScanView != null) {
            appScanView.setScanningContent(name);
            int threats = TrojanRiskManager.getInstance().getAppRiskCount();
            // The danger line is shown only once at least one app risk exists. The icon span
            // covers characters 0 to 8, the length of "position".
            if (threats > 0) {
                // "position" is the placeholder that the icon span replaces
                String line =
                        "position " + context.getString(R.string.scanning_app_danger_count, String.valueOf(threats));
                appScanView.setStaticText(new SpanTextBuilder.Builder().withText(this, line)
                        .addImage(TrojanHomeUtil.getDrawable(context, R.drawable.ic_dusecurity_scan_danger), 0,
                                "position".length()).text);
            }
        }
    }

    /**
     * Completes the scanning routine and displays the results.
     */
    @Override
    public final void onScanFinish() {
        // Resetting the flag lets the next scan's first progress callback start the rotation
        // again.
        progressStarted = true;
        if (ringButtonView != null) {
            if (ringButtonView.view != null) {
                ringButtonView.view.stopRotation();
            }
            ringButtonView.showAlternate();
        }
        if (!animationCancelled) {
            // Get the time delta from scan run and report
            int costTime = (int) (SystemClock.uptimeMillis() - TrojanHomeUtil.getInstance().lastScanTime);
            TrojanStatReporter.reportOneKeyRiskCounts(costTime);
            int[] trojanResults = new int[3];
            TrojanHomeUtil.getInstance();
            TrojanHomeUtil.getInstance();
            List<Risk> riskList = TrojanHomeUtil.getRiskList();
            // countRisks fills the array, which is read as danger, system and other at indexes 0,
            // 1 and 2.
            TrojanHomeUtil.countRisks(riskList, trojanResults);
            int scanned = TrojanHomeUtil.getInstance().scanCount;
            int skipped = TrojanHomeUtil.getInstance().scanCount - TrojanHomeUtil.getInstance().getRiskCount();
            int safe = TrojanHomeUtil.getInstance().getRiskCount();
            int danger = trojanResults[0];
            int system = trojanResults[1];
            int other = trojanResults[2];
            int ignored = TrojanHomeUtil.getInstance().getIgnoredCount();
            int ignoredSafe = TrojanHomeUtil.getInstance().getSafeCount();
            // The last argument adds the safe count to the ignored count.
            TrojanStatReporter
                    .reportOneKeyResult(scanned, skipped, safe, danger, system, other, ignored,
                            ignoredSafe + TrojanHomeUtil.getInstance().getIgnoredCount());

            if (!autoScanEnabled) {
                // Passes true when no risks were counted, along with the number of scanned items.
                TrojanHomeUtil.getInstance().showScanResult(
                        TrojanHomeUtil.getInstance().getRiskCount() <= 0,
                        TrojanHomeUtil.getInstance().scanCount);
            }
            stateControl.ChangeStateCommand(1334, null);
        } else {
            if (homepageView != null) {
                homepageView.setPositionAlpha(1.0F);
            }
            stateControl.ChangeStateCommand(1624, null);
        }
        // Cleared on both paths, so a cancel affects only the scan it was set for.
        animationCancelled = false;
    }

    /**
     * Called when the scan reports an error.
     * @param error The error result returned by the scan.
     */
    @Override
    public final void onScanError(int error) {
        new StringBuilder("HomepagePresenterUpdateOnError: ").append(String.valueOf(error));
        DebugLog.error();
        // The ring started on the first progress stops here as on a finish.
        progressStarted = true;
        if (ringButtonView != null && ringButtonView.view != null) {
            ringButtonView.view.stopRotation();
        }
        // Only error code 1 plays the exit animation; any other code just stops the ring.
        if (homepageView != null && error == 1) {
            homepageView.playExitAnimation();
        }
    }

    @Override
    public final void onScanningItem(String pkg) {
    }

    /**
     * Shows the danger status if app risks remain, otherwise changes to the homepage state.
     */
    @Override
    public final void handleRisk(Risk risk) {
        if (TrojanRiskManager.getInstance().getAppRiskCount() > 0) {
            showDangerStatus();
        } else {
            stateControl.ChangeStateCommand(1617, null);
        }
    }

    /**
     * Starts the scanner itself and registers it as a listener for scan state changes.
     */
    @Override
    public final void onHeaderFinished() {
        if (ringButtonView != null) {
            TrojanHomeUtil.getInstance();
            TrojanScanController.addListener(this);
            TrojanHomeUtil.getInstance();
            TrojanScanManager.getInstance().stopRiskReporting();
            TrojanHomeUtil.getInstance();
            TrojanHomeUtil.startScan(1);
            // Stores the start uptime that onScanFinish subtracts to measure the scan's cost.
            TrojanHomeUtil.getInstance().lastScanTime = SystemClock.uptimeMillis();
            AdCloudControl.getInstance().requestAds();
        }
    }

    /**
     * Unregisters from scan updates and moves to the finish page.
     */
    @Override
    public final void onScanTextFinished() {
        TrojanHomeUtil.getInstance();
        TrojanScanController.removeListener(this);
        navigator.goToWithTransition(new FinishPageFragment(context), new PreDrawTransition());
    }

    /**
     * Puts the queue in position to run exit animations for the scan element views.
     */
    public final void prepareExit() {
        homepageController.enqueue(homepageController.stepScanAppTextFinish);
        if (ringButtonView != null) {
            ringButtonView.showDefault();
        }

        if (appScanView != null) {
            AppScanPresenter appScan = appScanView;
            if (appScan.view != null) {
                appScan.view.flyOut(this);
            }
        }

        if (homepageView != null) {
            homepageView.setMountainOffset(
                    R.animator.scanpage_middle_layout_flyup_from_scanfinish_with_alpha);
        }
    }

    /**
     * Callback for when the scan label has finished flying in
     */
    @Override
    public final void onFlyInEnd() {
        homepageController.onScanAppTextFinished();
    }

    /**
     * Callback for when the scan label has finished flying out
     */
    @Override
    public final void onFlyOutEnd() {
        homepageController.onScanAppTextFinished();
        if (appScanView != null) {
            appScanView.showWording(this);
        }
    }

    /**
     * Callback for when the play animation has ended.
     */
    @Override
    public final void onPlayEnd() {
        stateControl.ChangeStateCommand(1626, null);
    }

    @Override
    public final void onTypeClicked() {
        if (appScanView != null) {
            appScanView.setContentClickable(false, null);
        }
        TrojanStatReporter.reportRiskFixed();
        stateControl.ChangeStateCommand(1202, null);
    }

    /**
     * Callback for when wording has flown in
     */
    @Override
    public final void onWordingInEnd() {
        homepageController.homepageTextFinish = true;
    }

    @Override
    public final void onWordingOutEnd() {
        if (appScanView != null) {
            appScanView.setTypeRes(1);
            appScanView.setScanningContent("");
            String line = "position " + context.getString(R.string.scanning_app_safe_count);
            appScanView.setStaticText(new SpanTextBuilder.Builder().withText(this, line)
                    .addImage(TrojanHomeUtil.getDrawable(context, R.drawable.ic_dusecurity_scan_safe), 0,
                            "position".length()).text);
            AppScanPresenter appScan = appScanView;
            if (appScan.view != null) {
                appScan.view.hideWording(this);
            }
        }
    }

    @Override
    public final void onMenuClicked() {
        stateControl.ChangeStateCommand(1211, null);
    }

    @Override
    public final void onAnimationsFinished() {
        homepageController.headerFinish = true;
    }

    /**
     * Completes the setup for the scanning animation
     */
    public final void prepareScanAnimation() {
        if (homepageView != null) {
            homepageView.setMiddleButtonLayoutClickable(false);
        }
        if (ringButtonView != null) {
            RingButtonPresenter ring = ringButtonView;
            if (ring.view != null) {
                ring.view.startEntryAnimation(ring.animationCallback);
            }
        }

        new StringBuilder().append("mRingButtonPresenter: ").append(ringButtonView);
        if (firstSeaWaveView != null) {
            firstSeaWaveView.startTimer();
        }
        if (secondSeaWaveView != null) {
            secondSeaWaveView.startTimer();
        }
    }

    /**
     * Resets the views such that we can re-run the scan-sequence from scan button
     */
    @Override
    public final void resetViews() {
        if (ringButtonView != null) {
            ringButtonView.playExit();
        }
        if (homepageView != null) {
            homepageView.playEntranceAnimation();
            homepageView.showScanningState();
        }
        if (appScanView != null) {
            appScanView.showWording(this);
        }
        if (beaconView != null) {
            beaconView.startTurnOn();
        }
    }

    /**
     * Shows the alternate state of the ring button.
     */
    @Override
    public final void pauseRingAnimation() {
        if (ringButtonView != null) {
            ringButtonView.showAlternate();
        }
    }

    /**
     * Enables middle layout clicks and moves the moon
     */
    @Override
    public final void enableAndStartMoon() {
        if (homepageView != null) {
            homepageView.setMiddleButtonLayoutClickable(true);
        }
        startMoonTimer();
    }

    /**
     * Writes the header's flags directly so its entrance animation can play and report again. It
     * also sets the menu arrow to state 0 with its change-to-menu animation and makes the badge
     * temporarily visible. Then it resets the ring, turns the beacon on and restarts both wave
     * timers.
     */
    private void resetHeader() {
        if (headerView != null) {
            HeaderPresenter header = headerView;
            header.viewAttached = false;
            header.animationEnded = false;
            if (header.view != null) {
                header.view.playAnimation(R.animator.homepage_title_in);
            }
            if (header.mainMenuPresenter != null) {
                ArrowPresenter arrow = header.mainMenuPresenter;
                arrow.state = 0;
                if (arrow.view != null) {
                    arrow.finished = false;
                    arrow.view.playAnimation(R.animator.homepage_arrowview_changeto_menu);
                }
            }
            if (header.badgeView != null) {
                header.badgeView.setTemporaryVisible(true);
            }
        }
        if (ringButtonView != null) {
            RingButtonPresenter ring = ringButtonView;
            if (ring.view != null) {
                ring.view.showIdle();
            }
            ringButtonView.showDefault();
            ringButtonView.playExit();
        }

        if (beaconView != null) {
            beaconView.startTurnOn();
        }

        if (firstSeaWaveView != null) {
            firstSeaWaveView.startTimer();
        }

        if (secondSeaWaveView != null) {
            secondSeaWaveView.startTimer();
        }
    }

    /**
     * Returns to the homepage layout with the wording flying in.
     */
    public final void returnToHomepage() {
        resetHeader();
        if (appScanView != null) {
            AppScanPresenter appScan = appScanView;
            if (appScan.view != null) {
                appScan.view.playAnimation(R.animator.wordingview_flyin_to_homepage, null);
            }
        }

        if (homepageView != null) {
            homepageView.showScanningState();
            homepageView.setMountainOffset(R.animator.scanpage_middle_layout_flydown_with_alpha);
            startMoonTimer();
            homepageView.playEntranceAnimation();
        }
    }

    /**
     * Returns to the homepage layout after a scan.
     */
    public final void returnHomepageFromScan() {
        resetHeader();
        if (appScanView != null) {
            appScanView.showWording(this);
        }

        if (homepageView != null) {
            homepageView.showScanningState();
            homepageView.setMountainOffset(R.animator.scanpage_middle_layout_flydown);
            startMoonTimer();
        }
    }

    /**
     * Callback interface held in the listener field for toggle and animation-finished events.
     */
    public interface HomepageListener {
        void onToggle(boolean on);
        void onAnimationFinished();
    }

    /**
     * Processes messages on the Looper of the thread that built it, so the queue flags and view
     * animations are touched on that thread only.
     */
    protected final class HomepageHandler extends Handler {

        public HomepageHandler() {
        }

        @Override
        public final void handleMessage(Message msg) {
            // Each readiness code sets one queue flag and then calls advance, so the queue is
            // checked again after every signal.
            switch (msg.what) {
                case stateScanStart:
                    homepageController.firstReady = true;
                    homepageController.advance();
                    break;
                case stateScanRunning:
                    homepageController.secondReady = true;
                    homepageController.advance();
                    break;
                case stateScanPaused:
                    homepageController.thirdReady = true;
                    homepageController.advance();
                    break;
                case stateDanger:
                    // Cancels any previous moonlight animator before loading a new one, so
                    // overlapping ticks never leave two animators running on the moon.
                    if (moonButtonView != null && beaconView != null) {
                        MoonButtonPresenter moon = moonButtonView;
                        if (moon.animator != null) {
                            moon.animator.cancel();
                        }
                        moon.animator = AnimatorInflater.loadAnimator(moon.context,
                                R.animator.homepage_moonlight_animation);
                        moon.animator.setTarget(moon);
                        moon.animator.start();
                        beaconView.view.playExpand();
                    }
                    break;
                // Codes not listed above are ignored.
                default:
                    break;
            }
        }
    }

}
