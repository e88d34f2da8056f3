/*
 * Drives the SD-card scan page. On attach it registers with TrojanScanController as a scan
 * listener and with a TrojanStateControl, and the scan callbacks then update the view with
 * progress percent, the current file, each found risk and the final result. Shared scan data (scan
 * count, list sizes, unhandled and danger counts, last scan time) is read from the TrojanHomeUtil
 * and TrojanRiskManager singletons and not kept here. A cancel sets a flag that onScanFinish
 * checks to choose between the cancel path and the result-and-statistics path. onFadeFinished
 * unregisters the listener and moves on to FinishPageFragment.
 */
package com.baidu.dusecurity.module.trojan.view.scansdpage;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.trojan.controller.TrojanScanController;
import com.baidu.dusecurity.module.trojan.manager.TrojanRiskManager;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.TrojanScanListener;
import com.baidu.dusecurity.module.trojan.ScanProgressListener;
import com.baidu.dusecurity.module.trojan.state.TrojanStateControl;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.module.trojan.view.finishpage.FinishPageFragment;
import com.baidu.dusecurity.mvp.Navigator;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;

public final class ScanSdPagePresenter extends BasePresenter implements TrojanScanListener, ScanProgressListener {

    private TrojanStateControl stateControl;
    public final Navigator navigator;
    /**
     * Stays null until onAttached, so every view call below is guarded by a null check.
     */
    public ScanSDPageContract view;
    public Context context = AppContext.context;
    /**
     * Set by cancelScan, then read and cleared by onScanFinish.
     */
    private boolean canceled;
    /**
     * Duration handed to the view's background animation; nothing in this class changes it from
     * 1000.
     */
    private int animationDuration;
    /**
     * Ensures the static body fade-out runs once per scan; onScanFinish clears it for the next
     * scan.
     */
    private boolean bodyFadedOut;
    /**
     * Keeps the deep-scan-has-risk setting from being written more than once; this class never
     * clears it.
     */
    public boolean dangerNotified;
    /**
     * When false, onScanFinish also shows the result at once through
     * TrojanHomeUtil.showScanResult.
     */
    public boolean animateResult;

    public ScanSdPagePresenter(Navigator navigator) {
        this.canceled = false;
        this.animationDuration = 1000;
        this.bodyFadedOut = false;
        this.dangerNotified = false;
        this.animateResult = true;
        this.navigator = navigator;
        this.stateControl = new TrojanStateControl();
    }

    @Override
    public final void onAttached(HasContext attachedView) {
        // The attached view must implement ScanSDPageContract, or this cast throws
        // ClassCastException.
        this.view = (ScanSDPageContract) attachedView;
        TrojanHomeUtil.getInstance();
        // Registration is undone in onDetached and in onFadeFinished.
        TrojanScanController.addListener(this);
        this.stateControl.RegisterPresenter(this, 3);
        this.stateControl.ChangeStateCommand(1112, null);
    }

    @Override
    public final void onDetached() {
        DebugLog.trace();
        TrojanHomeUtil.getInstance();
        TrojanScanController.removeListener(this);
    }

    /**
     * Maps state 1, 2 and 3 to the scan, safe and dangerous backgrounds; any other value, or a
     * null view, leaves the background as it is.
     */
    public final void updateBackground(int state) {
        if (this.view != null) {
            switch (state) {
                case 1:
                    this.view.setScanningPageBackground(R.drawable.trojan_homepage_background_scan);
                    return;
                case 2:
                    this.view.setScanningPageBackground(R.drawable.trojan_homepage_background_safe);
                    return;
                case 3:
                    this.view.setScanningPageBackground(R.drawable.trojan_homepage_background_dangerous);
                    return;
                default:
                    return;
            }
        }
    }

    public final void animateBackground() {
        if (this.view != null) {
            this.view.setScanningPageBackgroundWithAnimation(this.animationDuration);
        }
    }

    /**
     * Static, so it changes the background through TrojanHomeUtil without using this presenter's
     * view.
     */
    public static void setScanMode(int mode) {
        TrojanHomeUtil.getInstance();
        TrojanHomeUtil.setBackgroundForState(mode);
    }

    public final void cancelScan() {
        // The flag is set before the cancel call, so a following onScanFinish takes the cancel
        // path.
        this.canceled = true;
        TrojanStatReporter.reportDeepScanStart();
        TrojanHomeUtil.getInstance();
        TrojanScanController.cancelScan();
    }

    @Override
    public final void onScanProgress(int percent) {
        // Zero and negative values are ignored and the header keeps its old text; 42 shows "42%".
        if (this.view != null && percent > 0) {
            this.view.setHeaderWordingView(String.valueOf(percent) + "%");
        }
    }

    @Override
    public final void onAnimationFinished() {
    }

    /**
     * Clears the shared scan count and the deep-scan virus and vulnerability counts and lists
     * before a scan, then shows the progress view in context type 2.
     */
    @Override
    public final void resetScanCounters() {
        TrojanHomeUtil.getInstance().scanCount = 0;
        TrojanRiskManager instance = TrojanRiskManager.getInstance();
        instance.deepVirusCount = 0;
        instance.deepVulnCount = 0;
        instance.deepRiskList.clear();
        instance.deepRemovedIndex.clear();
        new StringBuilder("resetDeepScanRiskChangeMgr mDeepScanVinusCount =").append(instance.deepVirusCount).append(",mDeepScanVulnCount")
                .append(instance.deepVulnCount);
        DebugLog.log();
        if (this.view != null) {
            this.view.setProgressViewVisible(View.VISIBLE);
            this.view.setScanningContextType(2);
        }
    }

    @Override
    public final void onBackFinished() {
    }

    @Override
    public final void onRiskFound(Risk risk) {
        // Only the first risk of a scan starts the fade-out animation.
        if (this.view != null && !this.bodyFadedOut) {
            this.view.setBodyStaticViewVisible(R.animator.sdscanpage_enumfile_image_fadeout);
            this.bodyFadedOut = true;
        }
        // Any nonzero level counts as dangerous: the setting is written once, but the state
        // command is sent for every such risk.
        if (risk.level != 0) {
            DebugLog.log();
            if (!this.dangerNotified) {
                AppSettings.setDeepScanHasRisk(this.context, true);
                this.dangerNotified = true;
            }
            this.stateControl.ChangeStateCommand(1306, null);
        }
        // The summary gets the scanned count, the list size, and unhandled plus danger count; 120
        // scanned, 3 listed, 1 unhandled and 2 danger give the arguments 120, 3 and 3.
        if (this.view != null) {
            this.view.addScannedRisk(risk);
            ScanSDPageContract targetView = this.view;
            Context context = this.context;
            Object[] formatArgs = new Object[3];
            formatArgs[0] = Integer.valueOf(TrojanHomeUtil.getInstance().scanCount);
            TrojanHomeUtil.getInstance();
            formatArgs[1] = Integer.valueOf(TrojanHomeUtil.getListSize());
            TrojanHomeUtil.getInstance();
            int unhandledCount = TrojanHomeUtil.getUnhandledCount();
            TrojanHomeUtil.getInstance();
            formatArgs[2] = Integer.valueOf(unhandledCount + TrojanHomeUtil.getDangerCount());
            targetView.setScanningContent(context.getString(R.string.scan_sd_finish_danger_sub_content, formatArgs));
        }
    }

    @Override
    public final void onScanningItem(String str) {
        if (this.view != null) {
            this.view.setProgressViewVisible(View.VISIBLE);
            this.view.setScanningContextType(2);
            ScanSDPageContract targetView = this.view;
            // A null file name is shown as an empty string.
            if (str == null) {
                str = "";
            }
            targetView.setEnumFileContent(str);
        }
    }

    @Override
    public final void onScanFinish() {
        // Cleared on both paths so the next scan can fade the body out again.
        this.bodyFadedOut = false;
        new StringBuilder("ScanSDPagePresenterupdateScanFinish mbCanceled: ").append(this.canceled);
        DebugLog.log();
        // A canceled scan only tells the view; no result is shown and no statistics are reported.
        if (this.canceled) {
            if (this.view != null) {
                this.view.onCancelClicked();
            }
        } else {
            if (!this.animateResult) {
                TrojanHomeUtil instance = TrojanHomeUtil.getInstance();
                TrojanHomeUtil.getInstance();
                // The scan counts as risk-free when the shared list has no entries.
                boolean noRisk = TrojanHomeUtil.getListSize() <= 0;
                instance.showScanResult(noRisk, TrojanHomeUtil.getInstance().scanCount);
            }
            if (this.view != null) {
                this.view.onScanFinishedDelayed();
            }
            // Elapsed time is uptime in milliseconds since the shared last scan time, narrowed to
            // int.
            TrojanStatReporter.reportDeepRiskCounts((int) (SystemClock.uptimeMillis() - TrojanHomeUtil.getInstance().lastScanTime));
            int[] riskCounts = new int[3];
            TrojanHomeUtil.getInstance();
            TrojanHomeUtil.getInstance();
            // countRisks fills the three slots of riskCounts from the danger list; they are
            // reported in that order.
            TrojanHomeUtil.countRisks(TrojanHomeUtil.getDangerList(), riskCounts);
            int scanCount = TrojanHomeUtil.getInstance().scanCount;
            int totalCount = TrojanHomeUtil.getInstance().scanCount;
            TrojanHomeUtil.getInstance();
            // Clean files are the scanned count minus the listed ones; 120 scanned with 3 listed
            // gives 117.
            int cleanCount = totalCount - TrojanHomeUtil.getListSize();
            TrojanHomeUtil.getInstance();
            int listSize = TrojanHomeUtil.getListSize();
            int firstCount = riskCounts[0];
            int secondCount = riskCounts[1];
            int thirdCount = riskCounts[2];
            TrojanHomeUtil.getInstance();
            int unhandledCount = TrojanHomeUtil.getUnhandledCount();
            TrojanHomeUtil.getInstance();
            int dangerCount = TrojanHomeUtil.getDangerCount();
            TrojanHomeUtil.getInstance();
            // The last argument adds the danger count and the unhandled count together.
            TrojanStatReporter.reportDeepScanResult(scanCount, cleanCount, listSize, firstCount, secondCount, thirdCount, unhandledCount, dangerCount + TrojanHomeUtil.getUnhandledCount());
        }
        // Reset after either path, so a cancel affects only the scan that was running.
        this.canceled = false;
    }

    @Override
    public final void onScanError(int errorCode) {
        new StringBuilder("ScanSDPagePresenterUpdateOnError: ").append(String.valueOf(errorCode));
        DebugLog.log();
        TrojanHomeUtil.getInstance();
        // The scan is cancelled here before the view shows the error code.
        TrojanScanController.cancelScan();
        if (this.view != null) {
            this.view.setScanError(errorCode);
        }
    }

    @Override
    public final void onFadeFinished() {
        TrojanHomeUtil.getInstance();
        // The listener is removed before navigating, so no further scan callbacks reach this
        // presenter.
        TrojanScanController.removeListener(this);
        this.navigator.goToWithTransition(new FinishPageFragment(this.context), null);
    }
}
