/*
 * Runs the trojan scan page. The constructor wires the activity's scanning views into the
 * TrojanScanningLayout and its ScanAnimator. init registers the controller as a weakly held scan
 * callback and sets up a fresh scan worker. Scan events then come in through the callback methods,
 * which add one animated row per scanned item and show progress. At the end they either play the
 * finish animation and report timings and counts, or, after a back press, send a cancel state
 * command. The inner ScanpageState classes are the page's states: each enter picks a background
 * and alpha mode, and the base enter sets scan type, text and the entrance animation. The call
 * order is construct, then init (which takes a snapshot of the scan type), then state changes,
 * with unInit or destroy removing the registration.
 */
package com.baidu.dusecurity.module.trojan.trojanstate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.dusecurity.commonui.ToastMaker;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.dusecurity.module.antivirus.model.scan.Risk;
import com.baidu.dusecurity.module.trojan.HomepageAnimListener;
import com.baidu.dusecurity.module.trojan.TrojanScanCallback;
import com.baidu.dusecurity.module.trojan.log.TrojanLogHelper;
import com.baidu.dusecurity.module.trojan.model.AdManager;
import com.baidu.dusecurity.module.trojan.model.TrojanReportKeys;
import com.baidu.dusecurity.module.trojan.model.TrojanRiskManager;
import com.baidu.dusecurity.module.trojan.model.TrojanScanCallbackRegistry;
import com.baidu.dusecurity.module.trojan.prefs.TrojanScanTimeStore;
import com.baidu.dusecurity.module.trojan.view.ScanItemData;
import com.baidu.dusecurity.module.trojan.view.ScanResultManager;
import com.baidu.dusecurity.module.trojan.view.TrojanScanningLayout;
import com.baidu.dusecurity.module.trojan.view.TrojanScanningLayoutAnimListener;
import com.baidu.dusecurity.module.trojan.view.TrojanScanningLayoutFinishRunnable;
import com.baidu.dusecurity.module.trojan.view.TrojanScanningLayoutTouchListener;
import com.baidu.dusecurity.module.trojan.view.anima.AutoAdjustTextSizeTextView;
import com.baidu.dusecurity.module.trojan.view.anima.ScanAnimHideListener;
import com.baidu.dusecurity.module.trojan.view.anima.ScanAnimShowListener;
import com.baidu.dusecurity.module.trojan.view.anima.ScanAnimator;
import com.baidu.dusecurity.report.ActionReporter;
import com.baidu.dusecurity.util.AppContext;
import com.baidu.dusecurity.util.DensityUtil;
import com.baidu.dusecurity.util.ResourceUtils;
import com.baidu.dusecurity.util.SafeHandler;
import com.baidu.security.datareport.DataReporter;
import com.baidu.sw.debug.DebugLogger;

import java.lang.ref.WeakReference;

public class TrojanScanpageController implements TrojanScanCallback,
        HomepageAnimListener {
    private static final String TAG = "TrojanScanpageController";

    /**
     * Holds the scan page activity weakly, so get() can return null once the activity has been
     * collected; every use here casts the result directly.
     */
    private WeakReference mScanpageActivity;

    private TrojanStateControl mTrojanStateControl;
    private TrojanScanningLayout mTrojanScanningLayout;
    /**
     * Set to true only by the back button handler and never reset in this class, so one back press
     * sends every later updateScanFinish to the cancel command instead of the finish path.
     */
    private boolean mbCanceled = false;
    /**
     * Snapshot of the scan type, taken in init; before init it is 0, which ScanpageState.enter
     * handles the same way as type 16.
     */
    private int mscanType;
    /**
     * Duration in milliseconds passed to applyViewAlpha by most states; the finish-animation state
     * uses the shorter mscanpageFadeDuration instead.
     */
    private int mscanpageAnimaDuration = 1000;
    private int mscanpageFadeDuration = 300;
    /**
     * Base state for the scan page. Subclasses that call super.enter get the scan type setup and
     * entrance animation; those that don't only change background or alpha.
     */
    public class ScanpageState extends TrojanStateWrapper {
        @Override
        public void enter() {
            // Type 16 applies its state text, records the type in ScanResultManager and saves the
            // current wall-clock time as the last scan time; type 32 does the same except it
            // switches to background 2 and saves no time.
            if (mscanType == 16) {
                if (mTrojanScanningLayout != null) {
                    DebugLogger.trace();
                    mTrojanScanningLayout
                            .applyStateText(16);
                    ScanResultManager.getInstance().setScanType(
                            16);
                    TrojanScanTimeStore.saveScanTime(
                            (Context) mScanpageActivity.get(),
                            System.currentTimeMillis());
                }
            } else if (mscanType == 32) {

                if (mTrojanScanningLayout != null) {
                    DebugLogger.trace();
                    //更改底图
                    mTrojanScanningLayout
                            .applyBackgroundImage(2);
                    mTrojanScanningLayout
                            .applyStateText(32);
                    ScanResultManager.getInstance().setScanType(
                            32);
                }
            } else {
                // Any other scan type, including 0 before init, is treated like type 16.
                DebugLogger.trace();
                mTrojanScanningLayout
                        .applyStateText(16);
                ScanResultManager.getInstance().setScanType(
                        16);
                TrojanScanTimeStore.saveScanTime(
                        (Context) mScanpageActivity.get(),
                        System.currentTimeMillis());
            }

            // The entrance runs only while the animator is not showing, so re-entering a state
            // does not replay it.
            if (mTrojanScanningLayout != null) {
                ScanAnimator scanAnimator = mTrojanScanningLayout.mScanAnimator;
                // fade and slide the scanning header and loading list in
                if (!scanAnimator.isShowing()) {
                    // The header fades from 0 to 1 and moves down from -15dp to its place, while
                    // the loading layout rises from 56dp below; all three run together for 300 ms.
                    ObjectAnimator headerFadeIn = ObjectAnimator.ofFloat(scanAnimator.mHeaderWording, "Alpha",
                            new float[]{0.0F, 1.0F});
                    ObjectAnimator headerSlideIn = ObjectAnimator.ofFloat(scanAnimator.mHeaderWording,
                            "TranslationY", new float[]{DensityUtil.dip2px(scanAnimator.mContext, -15.0F),
                                    DensityUtil.dip2px(scanAnimator.mContext, 0.0F)});
                    ObjectAnimator.ofFloat(scanAnimator.mBeaconBackground, "Alpha", new float[]{0.5F, 1.0F});
                    ObjectAnimator loadingSlideIn = ObjectAnimator.ofFloat(scanAnimator.mLoadingLayout,
                            "TranslationY", new float[]{DensityUtil.dip2px(scanAnimator.mContext, 56.0F),
                                    DensityUtil.dip2px(scanAnimator.mContext, 0.0F)});
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(300L);
                    // ScanAnimShowListener receives the animator so it can act on the set's
                    // lifecycle callbacks.
                    set.addListener(new ScanAnimShowListener(scanAnimator));
                    set.playTogether(headerFadeIn, headerSlideIn, loadingSlideIn);
                    set.start();
                }
            }
        }

        @Override
        public void resume() {
            super.resume();
        }

        @Override
        public void pause() {
            super.pause();
        }

        @Override
        public void exit() {
            super.exit();
        }

        /**
         * Removes this controller from the scan callback registry, like unInit, so no more scan
         * events reach it after the state is destroyed.
         */
        @Override
        public void destroy() {
            ScanResultManager.getInstance();
            TrojanScanCallbackRegistry.getInstance().unregister(
                    TrojanScanpageController.this);
        }

        /**
         * Marks the scan as cancelled so the pending updateScanFinish sends command 1324 instead
         * of playing the finish animation and reporting, then writes the trojan log report.
         */
        @Override
        public void onScanpageBackBtnClick() {
            new StringBuilder("onScanpageBackBtnClick mbCanceled = ")
                    .append(mbCanceled);
            DebugLogger.trace();
            new StringBuilder("onScanpageBackBtnClick mbCanceled = ")
                    .append(TrojanScanpageController.this);
            DebugLogger.trace();
            mbCanceled = true;

            ScanResultManager.getInstance();
            TrojanLogHelper.report();
        }

    }

    /**
     * Risk-present states like this one skip super.enter, so they only fade views with alpha mode
     * 3 over mscanpageAnimaDuration and leave the state text, scan type, scan time and entrance
     * animation as they were.
     */
    public class ScanPageScanAppCancelScanSDHaveRiskStateImpl extends
            ScanpageState {

        @Override
        public void enter() {
            mTrojanScanningLayout
                    .applyViewAlpha(
                            3,
                            mscanpageAnimaDuration);
        }
    }

    public class ScanPageScanAppFinishScanSDHaveRiskStateImpl extends
            ScanpageState {

        @Override
        public void enter() {
            mTrojanScanningLayout
                    .applyViewAlpha(
                            3,
                            mscanpageAnimaDuration);
        }

    }

    public class ScanPageHomepageDangerHaveRiskStateImpl extends ScanpageState {

        @Override
        public void enter() {
            mTrojanScanningLayout
                    .applyBackgroundImage(1);
            mTrojanScanningLayout
                    .applyViewAlpha(
                            3,
                            mscanpageAnimaDuration);
        }

    }

    /**
     * Sets background 3 and alpha mode 1 before super.enter. For scan type 32 the base enter then
     * applies background 2 again, so the final background depends on mscanType.
     */
    public class ScanPageHomepageDangerNoRiskStateImpl extends ScanpageState {

        @Override
        public void enter() {
            mTrojanScanningLayout
                    .applyBackgroundImage(3);
            mTrojanScanningLayout
                    .applyViewAlpha(
                            1,
                            mscanpageAnimaDuration);
            super.enter();
        }

    }

    public class ScanPageHomepageSafeHaveRiskStateImpl extends ScanpageState {

        @Override
        public void enter() {
            mTrojanScanningLayout
                    .applyBackgroundImage(2);
            mTrojanScanningLayout
                    .applyViewAlpha(
                            3,
                            mscanpageAnimaDuration);
        }

    }

    /**
     * Sets background 2 and then runs the base enter, so for type 16 the scan time is saved here
     * as well.
     */
    public class ScanPageHomepageSafeNoRiskStateImpl extends ScanpageState {

        @Override
        public void enter() {
            mTrojanScanningLayout
                    .applyBackgroundImage(2);
            super.enter();
        }

    }

    public class ScanPageScanAppCancelScanSDNoRiskStateImpl extends
            ScanpageState {

        @Override
        public void enter() {
            mTrojanScanningLayout
                    .applyBackgroundImage(2);
            super.enter();
        }

    }

    public class ScanPageScanAppFinishScanSDNoRiskStateImpl extends
            ScanpageState {

        @Override
        public void enter() {
            mTrojanScanningLayout
                    .applyBackgroundImage(2);
            super.enter();
        }

    }

    /**
     * Sets background 1, fades with alpha mode 2 over the 300 ms fade duration, then plays the
     * state animation with this controller as the listener whose end callbacks are implemented
     * below.
     */
    public class ScanpageHomepageScanOrDangerNoRiskFinishAnimaStateImpl
            extends ScanpageState {

        @Override
        public void enter() {
            DebugLogger.traceEvent();
            mTrojanScanningLayout
                    .applyBackgroundImage(1);
            mTrojanScanningLayout
                    .applyViewAlpha(
                            2,
                            mscanpageFadeDuration);

            mTrojanScanningLayout
                    .playStateAnimation(TrojanScanpageController.this);
        }
    }

    public class ScanPageHomepageScanHaveRiskStateImpl extends ScanpageState {

        @Override
        public void enter() {
            mTrojanScanningLayout
                    .applyBackgroundImage(1);
            mTrojanScanningLayout
                    .applyViewAlpha(
                            3,
                            mscanpageAnimaDuration);
        }

    }

    public class ScanPageHomepageScanNoRiskStateImpl extends ScanpageState {

        @Override
        public void enter() {
            mTrojanScanningLayout
                    .applyBackgroundImage(1);
            super.enter();
        }

    }

    /**
     * Before animating, the animator's listener is set to this controller so the hide listener has
     * a target for its end callback. The hide animation runs only while the animator is showing.
     */
    public class ScanPageCancelAnimaStateImpl extends ScanpageState {

        @Override
        public void enter() {
            DebugLogger.traceEvent();
            TrojanScanningLayout layout = mTrojanScanningLayout;
            TrojanScanpageController controller = TrojanScanpageController.this;
            ScanAnimator scanAnimator = layout.mScanAnimator;
            scanAnimator.mListener = controller;
            // fade the header out and slide the scroll view down
            if (scanAnimator.isShowing()) {
                // The header fades from 1 to 0 and rises 15dp while the scroll view slides down by
                // an amount based on its current height, all over 300 ms.
                ObjectAnimator headerFadeOut = ObjectAnimator.ofFloat(scanAnimator.mHeaderWording, "Alpha",
                        new float[]{1.0F, 0.0F});
                ObjectAnimator headerSlideOut = ObjectAnimator.ofFloat(scanAnimator.mHeaderWording,
                        "TranslationY", new float[]{DensityUtil.dip2px(scanAnimator.mContext, 0.0F),
                                DensityUtil.dip2px(scanAnimator.mContext, -15.0F)});
                ObjectAnimator scrollSlideOut = ObjectAnimator.ofFloat(scanAnimator.mScrollView,
                        "TranslationY", new float[]{DensityUtil.dip2px(scanAnimator.mContext, 0.0F),
                                DensityUtil.dip2px(scanAnimator.mContext, scanAnimator.mScrollView.getHeight())});
                AnimatorSet set = new AnimatorSet();
                set.setDuration(300L);
                set.addListener(new ScanAnimHideListener(scanAnimator));
                set.playTogether(headerFadeOut, headerSlideOut, scrollSlideOut);
                set.start();
            }
        }

    }

    /**
     * Plays the layout's state animation with this controller as the listener, leading to one of
     * the scanpage animation end callbacks.
     */
    public class ScanPageFinishAnimaStateImpl extends ScanpageState {

        @Override
        public void enter() {
            DebugLogger.traceEvent();
            mTrojanScanningLayout
                    .playStateAnimation(TrojanScanpageController.this);
        }

    }

    /**
     * Must run after the activity's content view is set: every view is looked up through
     * findViewById, and a missing layout view makes the assignments below fail with a null
     * pointer.
     */
    public TrojanScanpageController(Activity scanpageActivity,
            TrojanStateControl trojanStateControl) {
        mTrojanStateControl = trojanStateControl;
        mScanpageActivity = new WeakReference(scanpageActivity);

        View scanBackground = FindActivityViewById(R.id.trojan_scanning_background_scan);
        View safeBackground = FindActivityViewById(R.id.trojan_scanning_background_safe);
        View dangerBackground = FindActivityViewById(R.id.trojan_scanning_background_danger);
        View beaconBackground = FindActivityViewById(R.id.trojan_scan_background);

        mTrojanScanningLayout = (TrojanScanningLayout)FindActivityViewById(R.id.trojan_scanning_layout);

        // Copies the looked-up views into the layout's fields and binds the back button and scroll
        // touch listeners; the layout itself keeps the state control for issuing commands.
        TrojanScanningLayout layout = mTrojanScanningLayout;
        layout.mStateControl = mTrojanStateControl;
        layout.mScanBackground = scanBackground;
        layout.mSafeBackground = safeBackground;
        layout.mDangerBackground = dangerBackground;
        layout.mBeaconBackground = beaconBackground;
        layout.mHeaderWording = layout.findViewById(R.id.trojan_scanning_header_wording);
        layout.mTrojanFrame = layout.findViewById(R.id.trojan_frame);
        layout.mScrollView = (ScrollView) layout.findViewById(R.id.smooth_scroll);
        layout.mAnimPage = layout.findViewById(R.id.trojan_scanning_anim_page);
        layout.mLoadingLayout = layout.findViewById(R.id.scan_risk_loading_lay);
        layout.mLoadingView = layout.findViewById(R.id.scan_risk_loading);
        layout.mBackButton = (LinearLayout) layout.findViewById(R.id.img_homepage_back);
        layout.mBackButton.setOnClickListener(layout.new BackClickListener());
        layout.mScanningWording = (AutoAdjustTextSizeTextView) layout.findViewById(R.id.scanning_wording);
        layout.mScanningLabel = (TextView) layout.findViewById(R.id.trojan_scanning_scanning_wording);
        layout.mScanningContent = (TextView) layout.findViewById(R.id.scanning_content);
        layout.mProgressText = (TextView) layout.findViewById(R.id.trojan_scanning_progress);
        layout.mScanList = (LinearLayout) layout.findViewById(R.id.smooth_con);
        layout.mScrollView.setOnTouchListener(new TrojanScanningLayoutTouchListener(layout));

        // hand the views over to the animator
        layout.mScanAnimator = new ScanAnimator();
        ScanAnimator scanAnimator = layout.mScanAnimator;
        scanAnimator.mScanBackground = layout.mScanBackground;
        scanAnimator.mSafeBackground = layout.mSafeBackground;
        scanAnimator.mDangerBackground = layout.mDangerBackground;
        scanAnimator.mBeaconBackground = layout.mBeaconBackground;
        scanAnimator.mHeaderWording = layout.mHeaderWording;
        scanAnimator.mScrollView = layout.mScrollView;
        scanAnimator.mTrojanFrame = layout.mTrojanFrame;
        scanAnimator.mAnimPage = layout.mAnimPage;
        scanAnimator.mLoadingLayout = layout.mLoadingLayout;
        scanAnimator.mLoadingView = layout.mLoadingView;
    }

    /**
     * Must run before the scan states enter, since it takes the snapshot of mscanType and builds
     * the scan worker that delivers callbacks.
     */
    public void init() {
        DebugLogger.trace();
        ScanResultManager.getInstance();

        TrojanScanCallbackRegistry registry = TrojanScanCallbackRegistry.getInstance();
        // add this controller to the callbacks unless it is already there
        register: {
            if (this != null) {
                for (int i = 0; i < registry.mCallbacks.size(); i++) {
                    if (((WeakReference) registry.mCallbacks.get(i)).get() == this) {
                        break register;
                    }
                }
                registry.mCallbacks.add(registry.mCallbacks.size(), new WeakReference(this));
            }
        }

        // Snapshot only: a later change in the state control's scan type is not seen by
        // ScanpageState.enter, but bIsScanningSD and updateScanStart read it again.
        mscanType = mTrojanStateControl.getTrojanScanType();

        ScanResultManager.getInstance();

        TrojanScanCallbackRegistry scanRegistry = TrojanScanCallbackRegistry.getInstance();
        // Clears the stop flag and replaces the static handler and the worker, so a new scan
        // starts from a fresh worker tied to a new SafeHandler around the registry.
        TrojanScanCallbackRegistry.sStopRequested = false;
        TrojanScanCallbackRegistry.sHandler = new SafeHandler(scanRegistry);
        scanRegistry.mScanWorker = scanRegistry.new ScanWorker(TrojanScanCallbackRegistry.sHandler);
        
        AdManager.getInstance().loadAds(false);
    }

    public void unInit() {
        DebugLogger.trace();
        ScanResultManager.getInstance();
        TrojanScanCallbackRegistry.getInstance().unregister(this);
    }

    /**
     * Resolves a view in the scan page activity; works only while the weak reference still holds
     * it.
     */
    private View FindActivityViewById(int id) {
        return ((Activity) mScanpageActivity.get()).findViewById(id);
    }

    /**
     * After the cancel animation, the layout clears its finish state, then the main sliding menu
     * activity is started with launch type 16. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance
     * of it to the top of the task and clears the activities above it, and the scan page finishes
     * itself.
     */
    @Override
    public void onScanpageBackAnimEnd() {

        mTrojanScanningLayout.onScanFinishAnimEnd();

        Intent intent = new Intent();
        intent.setClass((Context) mScanpageActivity.get(),
                SlidingMenuActivity.class);
        intent.putExtra("main_launch_type",
                16);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ((Activity) (mScanpageActivity.get())).startActivity(intent);
        ((Activity) (mScanpageActivity.get())).finish();

        DebugLogger.traceEvent();
    }

    /**
     * After the finish animation, the scanning layout is hidden and state command 1113 moves the
     * state control to its next state.
     */
    @Override
    public void onScanpageFinishAnimEnd() {
        mTrojanScanningLayout.onScanFinishAnimEnd();
        mTrojanScanningLayout.setVisibility(View.GONE);

        mTrojanStateControl.ChangeStateCommand(
                1113,
                null);

        DebugLogger.traceEvent();
    }

    /**
     * True for every scan type other than 16, including 32 and 0.
     */
    private boolean bIsScanningSD() {
        return mTrojanStateControl.getTrojanScanType() != 16;
    }

    /**
     * Sends one scan-result count to ActionReporter under the shared scan-result source key, with
     * kind selecting the counter.
     */
    private void dataReportScanResult_Kind_Source_Number(String kind, int number) {
        // kind 不同的种类, number 表示数字
        new StringBuilder("Data report trojanScanResult ").append(kind)
                .append(" , number =").append(number);
        DebugLogger.traceEvent();
        ActionReporter.report((Context) mScanpageActivity.get(),
                TrojanReportKeys.SOURCE_SCAN_RESULT, kind, number);
    }

    /**
     * When the danger count is positive it is reported under the app or SD danger key. Otherwise
     * the scanned count is reported under the matching safe key; for example, 0 dangers and 37
     * scanned on an app scan reports 37 as SAFE_NUMBER_APP.
     */
    private void dataReportForDangerNumber(boolean bSD) { // SD卡
        int number = ScanResultManager.getInstance().getDangerCount();
        if (number > 0) {
            if (!bSD) {
                dataReportScanResult_Kind_Source_Number(
                            TrojanReportKeys.DANGER_NUMBER_APP, number);
            } else {
                dataReportScanResult_Kind_Source_Number(
                            TrojanReportKeys.DANGER_NUMBER_SD, number);
            }
       } else {
            if (!bSD) {
                dataReportScanResult_Kind_Source_Number(
                            TrojanReportKeys.SAFE_NUMBER_APP,
                            ScanResultManager.getInstance().scannedCount);
            } else {
                dataReportScanResult_Kind_Source_Number(
                            TrojanReportKeys.SAFE_NUMBER_SD,
                            ScanResultManager.getInstance().scannedCount);
            }
        }
    }

    @Override
    public void onAdvanceScanAnimEnd() {
    }

    @Override
    public void onHomepageAnimEnd() {
    }

    @Override
    public void onHomepageBtnDoneEnd() {
    }

    /**
     * Values of 0 or less are ignored; for example, 42 shows "42% " with a trailing space and
     * reveals the scanning label.
     */
    @Override
    public void updateProgress(int progress) {
        TrojanScanningLayout layout = mTrojanScanningLayout;
        if (progress > 0) {
            String rateText = String.valueOf(progress) + "% ";
            layout.mProgressText.setText(rateText);
            layout.mScanningLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateScanningData(Risk risk) {
        new StringBuilder("updateScanningData: ").append(risk.appName);
        DebugLogger.traceEvent();
        // The first item whose riskType is not 1 sets mScanningSwitch and sends command 1302;
        // later risky items do not send it again, because the switch stays set.
        if (risk.riskType != 1) {
            if (!mTrojanScanningLayout.mScanningSwitch) {
                mTrojanScanningLayout.mScanningSwitch = true;
                mTrojanStateControl
                        .ChangeStateCommand(
                                1302,
                                null);
            }
        }

        TrojanScanningLayout layout = mTrojanScanningLayout;
        if (risk != null) {
            Drawable icon = ResourceUtils.loadApkIcon(layout.getContext().getApplicationContext(),
                    risk.apkPath);
            int noIconRes = -1;
            String itemName;
            int iconRes;
            // An app uses its name, is counted in appRiskCount, and gets the default icon resource
            // only when no APK icon could be loaded; otherwise iconRes stays -1. A non-app item
            // uses its path and always carries the default resource.
            if (risk.isApp) {
                iconRes = icon == null ? R.drawable.ic_dusecurity_default_apk_40 : noIconRes;
                itemName = risk.appName;
                ScanResultManager.getInstance().appRiskCount++;
            } else {
                iconRes = R.drawable.ic_dusecurity_default_apk_40;
                itemName = risk.path;
            }
            View itemView = LayoutInflater.from(layout.mContext)
                    .inflate(R.layout.trojan_scanning_list, layout.mScanList, false);
            ImageView appLogo = (ImageView) itemView.findViewById(R.id.trojan_scanning_applogo);
            TextView appName = (TextView) itemView.findViewById(R.id.scanned_appname);
            ImageView safeIcon = (ImageView) itemView.findViewById(R.id.trojan_scanitem_safe);
            ImageView dangerIcon = (ImageView) itemView.findViewById(R.id.trojan_scanitem_dangerous);
            ScanItemData itemData = new ScanItemData(itemName, icon, iconRes, risk.riskType, risk.isApp);
            // riskType 1 maps to state 1, which shows the safe icon; every other riskType maps to
            // state 2, which shows the danger icon.
            if (itemData.riskType != 1) {
                itemData.state = 2;
            } else {
                itemData.state = 1;
            }
            Drawable itemIcon = itemData.icon;
            // A loaded drawable wins; the default resource is used only when there is no drawable
            // and iconRes was set, so items with neither keep the layout's image.
            if (itemIcon != null) {
                appLogo.setImageDrawable(itemIcon);
            } else if (iconRes != -1) {
                appLogo.setImageResource(R.drawable.ic_dusecurity_default_apk_40);
            }
            // App names are cut at the end, while paths are cut in the middle so both their start
            // and file name stay visible.
            if (itemData.isApp) {
                appName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            } else {
                appName.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
            }
            layout.mScanList.addView(itemView);
            appName.setText(itemData.name);
            ImageView resultIcon = null;
            switch (itemData.state) {
                case 0:
                    safeIcon.setVisibility(View.GONE);
                    dangerIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    safeIcon.setVisibility(View.VISIBLE);
                    dangerIcon.setVisibility(View.GONE);
                    resultIcon = safeIcon;
                    break;
                case 2:
                    safeIcon.setVisibility(View.GONE);
                    dangerIcon.setVisibility(View.VISIBLE);
                    resultIcon = dangerIcon;
                    break;
                default:
                    break;
            }
            // Every item counts toward scannedCount, whatever its risk, and the risk is handed to
            // TrojanRiskManager; updateScanFinish later uses this count to size the finish offset.
            ScanResultManager.getInstance().scannedCount++;
            TrojanRiskManager.getInstance().addRisk(risk);
            // animate every item but the first one into the list
            if (layout.mScanList.getChildCount() != 1) {
                int itemHeightDimen = ResourceUtils.getDimension(layout.mContext,
                        R.dimen.trojan_scan_loading_list_height);
                int itemHeight = ResourceUtils.dipToPx(layout.mContext, (float) itemHeightDimen);
                int measuredHeight = layout.findViewById(R.id.trojan_frame).getMeasuredHeight();
                int height = layout.mScanList.getHeight();
                // If the list plus one more row still fits the frame, the list slides up by one
                // row height. For example, a list of 400 px with 56 px rows in a 600 px frame
                // gives 456 < 600, so fromY is 56. Once the list reaches the frame, fromY is
                // -0.005, a near-zero shift.
                float fromY = height + itemHeight < measuredHeight ? itemHeight : -0.005F;
                AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                fadeIn.setDuration(500L);
                TranslateAnimation slideIn = new TranslateAnimation(0.0F, 0.0F, fromY, 0.0F);
                slideIn.setDuration(280L);
                // The slide moves the whole list for 280 ms, while only the new row's result icon
                // fades in over 500 ms. Both start only when a result icon was chosen.
                layout.mScanList.setAnimation(slideIn);
                if (resultIcon != null) {
                    resultIcon.setAnimation(fadeIn);
                    slideIn.setAnimationListener(new TrojanScanningLayoutAnimListener(layout, resultIcon,
                            height, measuredHeight, itemHeight));
                    slideIn.start();
                }
            }
        }


        mTrojanScanningLayout.setStatusText(risk.appName);
    }

    /**
     * scannedCount is reset for every scan, but appRiskCount only for type 16 scans, so a type 32
     * scan keeps the previous app count.
     */
    @Override
    public void updateScanStart() { // 开始扫描
        // 清除之前的结果
        mTrojanScanningLayout.setHintVisible(true);
        ScanResultManager.getInstance().scannedCount = 0;
        int scanType = mTrojanStateControl.getTrojanScanType();
        if (scanType == 16) {
            ScanResultManager.getInstance().appRiskCount = 0;
            mTrojanScanningLayout.applyStateText(scanType);
            DebugLogger.traceEvent();
        } else if (scanType == 32) {
            mTrojanScanningLayout.applyStateText(scanType);
            DebugLogger.traceEvent();
        } else {
            DebugLogger.trace();
        }
    }

    public void updateCleanningData() {
    }

    @Override
    public void updateScanFinish() {
        // Not cancelled: the anim page is placed just below the scanned rows and the finish
        // runnable is posted, then the timings and counts are reported.
        if (mbCanceled == false) {
            new StringBuilder("onScanpageBackBtnClick mbCanceled = ")
                    .append(TrojanScanpageController.this);
            DebugLogger.trace();
            TrojanScanningLayout layout = mTrojanScanningLayout;
            ScanAnimator scanAnimator = layout.mScanAnimator;
            // offset the anim page by the frame space the scanned items leave free
            int listHeight = ScanResultManager.getInstance().scannedCount
                    * scanAnimator.mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.trojan_scan_loading_list_height);
            int shownHeight = listHeight >= scanAnimator.mTrojanFrame.getHeight()
                    ? scanAnimator.mTrojanFrame.getHeight() : listHeight;
            scanAnimator.mAnimPageOffset = scanAnimator.mTrojanFrame.getHeight() - shownHeight;
            scanAnimator.mAnimPage.setTranslationY(scanAnimator.mAnimPageOffset);
            // The finish runnable runs 700 ms later on the looper of the calling thread, since new
            // Handler() binds to that thread.
            new Handler().postDelayed(new TrojanScanningLayoutFinishRunnable(layout), 700L);
            DebugLogger.traceEvent();

            // Elapsed time since scanStartTime, which must come from the same uptime clock to be
            // meaningful; the int copy is the form DataReporter takes.
            long deltaTime = SystemClock.uptimeMillis() - ScanResultManager.getInstance().scanStartTime;
            int deltaTimeInt = (int) deltaTime;
            // The branch follows the type stored in ScanResultManager. App scans also record the
            // scanned count and the scanned count minus the danger count, while other types record
            // only the time.
            if (ScanResultManager.getInstance().getScanType() == 16) {
                // 扫描完以后上报
                DebugLogger.traceEvent();
                ActionReporter
                        .report((Context) mScanpageActivity.get(),
                                TrojanReportKeys.FINISH_CATEGORY,
                                TrojanReportKeys.FINISH_ACTION_APP, deltaTime);
                DataReporter.instance().record(1002, 10020600, deltaTimeInt);
                DataReporter.instance().record(1002, 10020602, ScanResultManager.getInstance().scannedCount);
                DataReporter.instance().record(1002, 10020700, ScanResultManager.getInstance().scannedCount-ScanResultManager.getInstance().getDangerCount());
            } else {
                // 扫描完以后上报
                DebugLogger.traceEvent();
                ActionReporter.report((Context) mScanpageActivity.get(),
                        TrojanReportKeys.FINISH_CATEGORY,
                        TrojanReportKeys.FINISH_ACTION_SD, deltaTime);
                DataReporter.instance().record(1002, 10020600, deltaTimeInt);
            }

            // The danger-or-safe counts are chosen by the state control's current scan type, not
            // the type stored in ScanResultManager.
            dataReportForDangerNumber(bIsScanningSD());

            DebugLogger.traceEvent();
        } else {
            // Cancelled: no finish animation or reports; command 1324 goes through the layout's
            // state control instead.
            mTrojanScanningLayout.mStateControl.ChangeStateCommand(
                    1324,
                    null);
            DebugLogger.traceEvent();
        }
    }

    /**
     * Every error writes the trojan log report, but only error type 1 also shows the SD card
     * removed toast.
     */
    @Override
    public void updateOnError(int type) {

        new StringBuilder("TrojanScanpageControllerUpdateOnError: ")
                .append(String.valueOf(type));
        DebugLogger.traceEvent();

        ScanResultManager.getInstance();
        TrojanLogHelper.report();

        if (type == 1) {
            ToastMaker.makeText(AppContext.context,
                    R.string.sdcard_scan_exception_sdcard_pull_out)
                    .toast.show();
        }
    }

    public void onRiskChange(Risk risk) {
    }

}
