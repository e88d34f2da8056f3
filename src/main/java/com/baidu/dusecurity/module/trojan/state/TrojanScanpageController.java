/*
 * Drives the homepage presenter through scan-page states. Each inner class is a state whose
 * enter() acts on the presenter held by the enclosing controller, and ScanpageState supplies the
 * shared start-of-scan setup, the lifecycle hooks and the button handlers. The controller keeps
 * only a weak reference to a HomepagePresenter, and every state reads it back through the outer
 * instance. The three NoRisk states other than the finish-animation one change the background and
 * then run the base enter(); the other states replace it entirely. Cancelling ends in
 * ScanAppPageCancelAnimaStateImpl, which unhooks the presenter from scan callbacks and feeds a
 * follow-up command back into the state control.
 */
package com.baidu.dusecurity.module.trojan.state;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.manager.TrojanRiskManager;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.controller.TrojanScanController;
import com.baidu.dusecurity.module.trojan.uiutils.appscanview.AppScanPresenter;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.module.trojan.view.homepage.HomepagePresenter;
import com.baidu.dusecurity.mvp.presenter.Presenter;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.lang.ref.WeakReference;

public class TrojanScanpageController {
    private static final String TAG = "TrojanScanpage";

    /**
     * Held weakly so this controller does not keep the presenter alive; every state casts get() to
     * HomepagePresenter and uses it without a null check, so states expect the presenter to still
     * exist when they run.
     */
    private WeakReference mHomepagePresenter;

    public class ScanAppPageCancelAnimaStateImpl extends ScanpageState {
        /**
         * Does not call the base enter(), so no risk reset or view restart happens. It switches
         * the listener toggle off (the base turns it on), removes the presenter from scan
         * callbacks, then issues IN_UPDATE_SCANPAGE_CANCEL_ANIMA_FINISH (1000 + 627 = 1627)
         * through the presenter's state control.
         */
        @Override
        public void enter() {
            HomepagePresenter presenter =  ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get());
            if (null != presenter.listener) {
                presenter.listener.onToggle(false);
            }
            TrojanHomeUtil.getInstance();
            TrojanScanController.removeListener(presenter);
            presenter.stateControl.ChangeStateCommand(TrojanStatePublic.IN_UPDATE_SCANPAGE_CANCEL_ANIMA_FINISH, null);
        }
    }

    /**
     * The cast throws ClassCastException for any presenter that is not a HomepagePresenter, so
     * only a homepage presenter can back this controller.
     */
    public TrojanScanpageController(Presenter presenter) {
        mHomepagePresenter = new WeakReference((HomepagePresenter) presenter);
    }

    public class ScanAppPageFinishAnimaStateImpl extends ScanpageState {
        /**
         * Starts the presenter's exit without touching the background, unlike the
         * ScanOrDangerNoRisk finish state, which updates the background first.
         */
        @Override
        public void enter() {
            ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get()).prepareExit();
        }
    }

    public class ScanPageHomepageSafeHaveRiskStateImpl extends ScanpageState {
        @Override
        public void enter() {
            ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get()).updateBackground(2, 3);
        }
    }

    public class ScanPageHomepageSafeNoRiskStateImpl extends ScanpageState {
        @Override
        public void enter() {
            ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get()).updateBackground(2, 2);
            // Runs the shared start-of-scan setup after the background change. The matching
            // HaveRisk state does not call it, so its risk counters and views are left as they
            // were.
            super.enter();
        }
    }

    public class ScanPageHomepageDangerHaveRiskStateImpl extends ScanpageState {
        @Override
        public void enter() {
            ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get()).updateBackground(1, 3);
        }
    }

    public class ScanPageHomepageDangerNoRiskStateImpl extends ScanpageState {
        @Override
        public void enter() {
            ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get()).updateBackground(3, 1);
            // As in the safe no-risk state, the base setup follows the background update.
            super.enter();
        }
    }

    public class ScanPageHomepageScanHaveRiskStateImpl extends ScanpageState {
        @Override
        public void enter() {
            ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get()).updateBackground(1, 3);
        }
    }

    public class ScanPageHomepageScanNoRiskStateImpl extends ScanpageState {
        @Override
        public void enter() {
            ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get()).updateBackground(1, 1);
            // Same order as the other NoRisk states: background first, then the base setup.
            super.enter();
        }
    }

    public class ScanpageHomepageScanOrDangerNoRiskFinishAnimaStateImpl extends ScanpageState {
        /**
         * Sets the background and then prepares the exit, dereferencing the weak reference
         * separately for each call; unlike the other NoRisk states it does not run the base setup.
         */
        @Override
        public void enter() {
            ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get()).updateBackground(1, 2);
            ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get()).prepareExit();
        }
    }

    /**
     * Base scan-page state. enter() prepares the presenter for a fresh scan, resume() and the
     * home-key handler switch auto scan on and off, and the back button cancels the running scan.
     * pause() and exit() only delegate to the no-op wrapper, and destroy() does nothing.
     */
    public class ScanpageState extends TrojanStateWrapper {
        @Override
        public void enter() {
            HomepagePresenter presenter = ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get());
            if (null != presenter.listener) {
                // Toggles the listener on here; the cancel-animation state toggles it off again.
                presenter.listener.onToggle(true);
            }

            TrojanHomeUtil.getInstance();
            // Saves the last-scan time with the presenter's context each time a scan page is
            // entered, before any counters are reset.
            TrojanHomeUtil.saveLastScanTime(presenter.context);

            // reset the app risk counters and lists
            TrojanRiskManager riskManager = TrojanRiskManager.getInstance();
            riskManager.appVirusCount = 0;
            riskManager.appVulnCount = 0;
            riskManager.riskList.clear();
            riskManager.appRemovedIndex.clear();
            new StringBuilder("resetAppRiskChangeMgr mAppVulnCount =").append(riskManager.appVulnCount)
                    .append(",mAppVirusCount").append(riskManager.appVirusCount);
            DebugLog.flush();

            presenter.homepageController.enqueue(2002);
            if (null != presenter.headerView) {
                presenter.headerView.resetHeader();
            }
            if (null != presenter.appScanView) {
                AppScanPresenter appScanView = presenter.appScanView;
                if (null != appScanView.view) {
                    appScanView.view.flyIn(presenter);
                }
            }
            // The moon timer is stopped, while each sea-wave view that exists has its timer
            // stopped and then started again.
            presenter.stopMoonTimer();
            if (null != presenter.firstSeaWaveView) {
                presenter.firstSeaWaveView.stopTimer();
                presenter.firstSeaWaveView.startTimer();
            }
            if (null != presenter.secondSeaWaveView) {
                presenter.secondSeaWaveView.stopTimer();
                presenter.secondSeaWaveView.startTimer();
            }
            if (presenter.homepageView != null) {
                // Progress text starts at 0%, and the middle button stays unclickable while the
                // scan page is shown.
                presenter.homepageView.setScanningProgress("0%");
                presenter.homepageView.setHomepageStateTextWithAlpha(R.animator.homepage_adjusttext_alpha_in);
                presenter.homepageView.setMiddleButtonLayoutClickable(false);
                presenter.homepageView.setMountainOffset(R.animator.scanpage_middle_layout_flyup);
            }
        }

        @Override
        public void resume() {
            // Re-enables auto scan on every resume, undoing the false that
            // onHomeScanningKeyDownClick sets when the home key is pressed mid-scan.
            super.resume();
            ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get()).autoScanEnabled = true;
        }

        @Override
        public void pause() {
            super.pause();
        }

        @Override
        public void exit() {
            super.exit();
        }

        @Override
        public void destroy() {
        }

        /**
         * Reports the cancel, then marks the presenter's animation as cancelled and the home util
         * as complete before calling cancelScan, so both flags are already set when the cancel
         * runs.
         */
        @Override
        public void onScanpageBackBtnClick() {
            new StringBuilder("onScanpageBackBtnClick mbCanceled = ").append(TrojanScanpageController.this);
            ((HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get()).animationCancelled = true;
            TrojanStatReporter.reportScanCancel();

            TrojanHomeUtil.getInstance().isComplete = true;
            TrojanHomeUtil.getInstance();
            TrojanScanController.cancelScan();
        }

        @Override
        public void onHomeScanningKeyDownClick() {
            HomepagePresenter presenter = (HomepagePresenter) TrojanScanpageController.this.mHomepagePresenter.get();
            // Auto scan stays off until the next resume(); a toast is shown for the home key being
            // pressed during the scan.
            presenter.autoScanEnabled = false;
            TrojanHomeUtil.getInstance();
            TrojanHomeUtil.showToast(R.string.homepage_home_key_down_during_scan);
        }
    }
}
