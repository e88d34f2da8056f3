/*
 * Runs the SD-card scan page as state objects that share one weakly held ScanSdPagePresenter. The
 * base ScanpageState enter sets background 2. When the view is bound, it also stops risk
 * reporting, starts scan type 2, stamps the start time, clears danger flags, shows the header and
 * requests ads. Have-risk states replace enter with background 3 plus animateBackground and skip
 * that scan start; no-risk states call the base enter. Paired states differ in the scan mode their
 * back button sets before cancelScan: 3 for homepage-danger, 1 for homepage-scan, 2 for the rest.
 */
package com.baidu.dusecurity.module.trojan.state;

import android.os.SystemClock;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.trojan.manager.AdCloudControl;
import com.baidu.dusecurity.module.trojan.manager.TrojanScanManager;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.module.trojan.view.homepage.HomepageController;
import com.baidu.dusecurity.module.trojan.view.homepage.SlideInTransition;
import com.baidu.dusecurity.module.trojan.view.scansdpage.ScanSdPagePresenter;
import com.baidu.dusecurity.mvp.presenter.Presenter;

import java.lang.ref.WeakReference;

public class TrojanScanSDPageController {
    private static final String TAG = "TrojanScanpage";
    /**
     * Held weakly; every state method assumes get() still returns the live presenter.
     */
    private WeakReference mScanSDPagePresenter;

    /**
     * Have-risk variant: enter is fully overridden, so none of the base scan-start steps run; the
     * background is switched to 3 before it is animated.
     */
    public class ScanPageScanAppCancelScanSDHaveRiskStateImpl extends ScanpageState {
        public void enter() {
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).updateBackground(3);
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).animateBackground();
        }

        /**
         * setScanMode is static, so the mode is class-wide rather than per presenter, and it is
         * set before cancelScan runs.
         */
        public void onScanpageBackBtnClick() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            ScanSdPagePresenter.setScanMode(2);
            presenter.cancelScan();
        }
    }

    /**
     * No-risk variant: runs the base enter, which starts the scan when the view is bound.
     */
    public class ScanPageScanAppCancelScanSDNoRiskStateImpl extends ScanpageState {
        public void enter() {
            super.enter();
        }

        public void onScanpageBackBtnClick() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            ScanSdPagePresenter.setScanMode(2);
            presenter.cancelScan();
        }
    }

    public class ScanPageScanAppFinishScanSDHaveRiskStateImpl extends ScanpageState {
        public void enter() {
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).updateBackground(3);
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).animateBackground();
        }

        public void onScanpageBackBtnClick() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            ScanSdPagePresenter.setScanMode(2);
            presenter.cancelScan();
        }
    }

    public class ScanPageScanAppFinishScanSDNoRiskStateImpl extends ScanpageState {
        public void enter() {
            super.enter();
        }

        public void onScanpageBackBtnClick() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            ScanSdPagePresenter.setScanMode(2);
            presenter.cancelScan();
        }
    }

    /**
     * Entry from a danger homepage: back sets mode 3, unlike the safe and app-scan entries, which
     * use 2.
     */
    public class ScanPageHomepageDangerScanSDHaveRiskStateImpl extends ScanpageState {
        public void enter() {
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).updateBackground(3);
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).animateBackground();
        }

        public void onScanpageBackBtnClick() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            ScanSdPagePresenter.setScanMode(3);
            presenter.cancelScan();
        }
    }

    public class ScanPageHomepageDangerScanSDNoRiskStateImpl extends ScanpageState {
        public void enter() {
            super.enter();
        }

        public void onScanpageBackBtnClick() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            ScanSdPagePresenter.setScanMode(3);
            presenter.cancelScan();
        }
    }

    /**
     * Entry from a safe homepage: same back behavior as the app-scan entries, mode 2.
     */
    public class ScanPageHomepageSafeScanSDHaveRiskStateImpl extends ScanpageState {
        public void enter() {
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).updateBackground(3);
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).animateBackground();
        }

        public void onScanpageBackBtnClick() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            ScanSdPagePresenter.setScanMode(2);
            presenter.cancelScan();
        }
    }

    public class ScanPageHomepageSafeScanSDNoRiskStateImpl extends ScanpageState {
        public void enter() {
            super.enter();
        }

        public void onScanpageBackBtnClick() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            ScanSdPagePresenter.setScanMode(2);
            presenter.cancelScan();
        }
    }

    /**
     * Entry from a scanning homepage: back sets mode 1.
     */
    public class ScanPageHomepageScanScanSDHaveRiskStateImpl extends ScanpageState {
        public void enter() {
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).updateBackground(3);
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).animateBackground();
        }

        public void onScanpageBackBtnClick() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            ScanSdPagePresenter.setScanMode(1);
            presenter.cancelScan();
        }
    }

    public class ScanPageHomepageScanScanSDNoRiskStateImpl extends ScanpageState {
        public void enter() {
            super.enter();
        }

        public void onScanpageBackBtnClick() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            ScanSdPagePresenter.setScanMode(1);
            presenter.cancelScan();
        }
    }

    /**
     * Hides the header, passing the presenter along; nothing happens if the view is not bound.
     */
    public class ScanSDPageFinishAnimaStateImpl extends ScanpageState {
        public void enter() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            if (presenter.view != null) {
                presenter.view.playHeaderHideAnimation(presenter);
            }
        }
    }

    /**
     * Navigates straight back to the homepage with a slide-in transition, passing 105 to
     * HomepageController.
     */
    public class ScanSDPageCancelAnimaStateImpl extends ScanpageState {
        public void enter() {
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            presenter.navigator.goToWithTransition(new HomepageController(105), new SlideInTransition());
        }
    }

    /**
     * Empty enter overrides the base, so entering changes no background and starts no scan.
     */
    public class ScanpageHomepageScanOrDangerNoRiskFinishAnimaStateImpl extends ScanpageState {
        public void enter() {
        }
    }

    /**
     * Base for all scan-page states; its enter is the one that actually starts a scan.
     */
    public class ScanpageState extends TrojanStateWrapper {
        public void enter() {
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).updateBackground(2);
            ScanSdPagePresenter presenter = (ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get();
            // Without a bound view, every scan-start step is skipped, but background 2 is still
            // set above.
            if (presenter.view != null) {
                TrojanHomeUtil.getInstance();
                TrojanScanManager.getInstance();
                // Risk reporting is stopped before the new scan of type 2 is started.
                TrojanScanManager.stopRiskReporting();
                TrojanHomeUtil.getInstance();
                TrojanHomeUtil.startScan(2);
                // uptimeMillis excludes deep sleep, so this stamp can only be compared with other
                // uptimeMillis values, not with wall-clock time.
                TrojanHomeUtil.getInstance().lastScanTime = SystemClock.uptimeMillis();
                // Cleared for each new scan, as is the deep-scan risk setting further down.
                presenter.dangerNotified = false;
                presenter.view.playHeaderShowAnimation();
                AdCloudControl.getInstance();
                AdCloudControl.requestAds();
                AppSettings.setDeepScanHasRisk(presenter.context, false);
            }
        }

        /**
         * Re-enables result animation on resume; onSdpageScanningKeyDownClick turns it off, so a
         * home key during scanning suppresses it until the page resumes.
         */
        public void resume() {
            super.resume();
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).animateResult = true;
        }

        public void pause() {
            super.pause();
        }

        public void exit() {
            super.exit();
        }

        /**
         * Home key during a scan disables result animation and shows a toast instead.
         */
        public void onSdpageScanningKeyDownClick() {
            ((ScanSdPagePresenter) TrojanScanSDPageController.this.mScanSDPagePresenter.get()).animateResult = false;
            TrojanHomeUtil.getInstance();
            TrojanHomeUtil.showToast(R.string.homepage_home_key_down_during_scan);
        }

        /**
         * Nothing is released on destroy.
         */
        public void destroy() {
        }
    }

    /**
     * The cast happens here, so a presenter of another type fails at construction with a
     * ClassCastException.
     */
    public TrojanScanSDPageController(Presenter presenter) {
        this.mScanSDPagePresenter = new WeakReference((ScanSdPagePresenter) presenter);
    }
}
