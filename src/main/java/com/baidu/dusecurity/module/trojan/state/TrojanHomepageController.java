/*
 * Drives the trojan-scan homepage through state objects. Each state is an inner class that reaches
 * one shared HomepagePresenter through the outer weak reference and calls presenter methods to
 * draw status and move between views. Within a state, the enter variants run the same status calls
 * and differ only in the last navigation call: none, returnToHomepage or returnHomepageFromScan.
 * The base HomepageState supplies the shared behavior. Resume and pause start and stop the moon
 * and sea-wave timers, and the back, menu, home-key and new-intent handlers are shared too.
 */
package com.baidu.dusecurity.module.trojan.state;

import android.app.Activity;
import android.content.Context;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.config.TrojanConfig;
import com.baidu.dusecurity.module.trojan.uiutils.appscanview.AppScanPresenter;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.module.trojan.view.finishpage.FinishPageFragment;
import com.baidu.dusecurity.module.trojan.view.homepage.HomepagePresenter;
import com.baidu.dusecurity.mvp.Navigator;
import com.baidu.dusecurity.mvp.presenter.Presenter;
import com.baidu.dusecurity.mvp.util.Preconditions;
import com.baidu.xsecurity.common.util.event.UiEvents;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

import java.lang.ref.WeakReference;

public class TrojanHomepageController {
    private static final String TAG = "TrojanHomepageController";
    /**
     * Held weakly so the states do not keep the presenter alive; every state method assumes get()
     * still returns the live presenter, so states should only run while it is reachable.
     */
    private WeakReference mHomepagePresenter;

    /**
     * Danger homepage state: each entry path calls showDangerStatus and then showDangerState
     * before any transition.
     */
    public class HomepageDangerStateImpl extends HomepageState {
        public void enter() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showDangerStatus();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showDangerState();
        }

        /**
         * Same as enter, then returnToHomepage, so the danger layout is already applied when the
         * return transition starts.
         */
        public void enterWithAnima() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showDangerStatus();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showDangerState();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).returnToHomepage();
        }

        /**
         * Same as enter, but ends with returnHomepageFromScan instead of returnToHomepage.
         */
        public void enterFromScanCancel() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showDangerStatus();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showDangerState();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).returnHomepageFromScan();
        }

        /**
         * Pass-through to HomepageState, so pausing stops the moon and wave timers.
         */
        public void pause() {
            super.pause();
        }

        public void resume() {
            super.resume();
        }

        public void exit() {
            super.exit();
        }
    }

    /**
     * Transition state toward the finish page: resets the header, plays the wording-out animation
     * and freezes the background timers; onDetailAnimaFinish completes the move.
     */
    public class HomepageDetailAnimaStateImpl extends HomepageState {
        public void enter() {
            HomepagePresenter presenter = (HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get();
            // Each view is null-checked separately, so any unbound part of the page is simply
            // skipped.
            if (presenter.headerView != null) {
                presenter.headerView.resetHeader();
            }
            if (presenter.appScanView != null) {
                AppScanPresenter appView = presenter.appScanView;
                if (appView.view != null) {
                    appView.view.playAnimation(R.animator.homepage_wordingview_out_to_finishpage, presenter);
                }
            }
            // Stops the moon timer and both wave timers, the same steps as pauseAnima, so no
            // background animation runs while the page changes.
            presenter.stopMoonTimer();
            if (presenter.firstSeaWaveView != null) {
                presenter.firstSeaWaveView.stopTimer();
            }
            if (presenter.secondSeaWaveView != null) {
                presenter.secondSeaWaveView.stopTimer();
            }
            if (presenter.homepageView != null) {
                presenter.homepageView.setMountainOffset(R.animator.scanpage_middle_layout_flyup_from_detail_with_alpha);
            }
        }

        /**
         * Sets the shared background for state 3 before navigating, then opens the finish page
         * with null passed as the transition.
         */
        public void onDetailAnimaFinish() {
            HomepagePresenter presenter = (HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get();
            TrojanHomeUtil.getInstance().setBackgroundForState(3);
            presenter.navigator.goToWithTransition(new FinishPageFragment(presenter.context), null);
        }
    }

    /**
     * Mirrors the danger state, using updateSafeStatus and showSafeState.
     */
    public class HomepageSafeStateImpl extends HomepageState {
        public void enter() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).updateSafeStatus();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showSafeState();
        }

        public void enterWithAnima() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).updateSafeStatus();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showSafeState();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).returnToHomepage();
        }

        public void enterFromScanCancel() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).updateSafeStatus();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showSafeState();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).returnHomepageFromScan();
        }

        public void pause() {
            super.pause();
        }

        /**
         * Unlike the danger state, the safe status is recomputed on every resume, not only on
         * enter, and this happens before the base class restarts the timers.
         */
        public void resume() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).updateSafeStatus();
            super.resume();
        }

        public void exit() {
            super.exit();
        }
    }

    /**
     * Draws nothing itself; entering at once issues command 1626 to the presenter's state control,
     * so this state only hands off to whatever state that command selects.
     */
    public class HomepageScanAnimaStateImpl extends HomepageState {
        public void enter() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).stateControl.ChangeStateCommand(1626, null);
        }
    }

    /**
     * Behaves exactly like HomepageDangerStateImpl; only the type differs, as with the scan-finish
     * variant below.
     */
    public class HomepageScanCancelDangerStateImpl extends HomepageDangerStateImpl {
    }

    public class HomepageScanFinishDangerStateImpl extends HomepageDangerStateImpl {
    }

    /**
     * Only enter and newIntent call prepareScanAnimation first; the animated and cancel-return
     * variants skip it and instead end with a transition.
     */
    public class HomepageScanStateImpl extends HomepageState {
        public void enter() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).prepareScanAnimation();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).updateHomepageStatus();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showScanningState();
        }

        public void enterWithAnima() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).updateHomepageStatus();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showScanningState();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).returnToHomepage();
        }

        public void enterFromScanCancel() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).updateHomepageStatus();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showScanningState();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).returnHomepageFromScan();
        }

        public void newIntent() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).prepareScanAnimation();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).updateHomepageStatus();
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).showScanningState();
        }

        /**
         * Empty override, so leaving the scan state does not run TrojanStateWrapper.exit, unlike
         * the other homepage states.
         */
        public void exit() {
        }
    }

    /**
     * Base for all homepage states: enter and destroy do nothing, exit delegates to
     * TrojanStateWrapper, and resume and pause map to the background animation timers.
     */
    public class HomepageState extends TrojanStateWrapper {
        public void enter() {
        }

        public void exit() {
            super.exit();
        }

        public void resume() {
            resumeAnima();
        }

        public void pause() {
            pauseAnima();
        }

        public void destroy() {
        }

        /**
         * Restarts the moon timer unconditionally and each wave timer only when its view exists;
         * pauseAnima undoes exactly these steps.
         */
        private void resumeAnima() {
            HomepagePresenter presenter = (HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get();
            presenter.startMoonTimer();
            if (presenter.firstSeaWaveView != null) {
                presenter.firstSeaWaveView.startTimer();
            }
            if (presenter.secondSeaWaveView != null) {
                presenter.secondSeaWaveView.startTimer();
            }
        }

        public void pauseAnima() {
            HomepagePresenter presenter = (HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get();
            presenter.stopMoonTimer();
            if (presenter.firstSeaWaveView != null) {
                presenter.firstSeaWaveView.stopTimer();
            }
            if (presenter.secondSeaWaveView != null) {
                presenter.secondSeaWaveView.stopTimer();
            }
        }

        /**
         * Records the click through UiEvents and, when a listener is set, reports it as
         * onAnimationFinished.
         */
        public void onMainMenuBtnClick(Object view) {
            HomepagePresenter presenter = (HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get();
            UiEvents.onButtonClick();
            if (presenter.listener != null) {
                presenter.listener.onAnimationFinished();
            }
        }

        /**
         * Back on the homepage moves the whole task to the background rather than finishing the
         * activity.
         */
        public void onHomepageBackBtnClick() {
            HomepagePresenter presenter = (HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get();
            UiEvents.onButtonClick();
            Navigator navigator = presenter.navigator;
            // Guards that the navigator's host activity is still present before it is cast and
            // used.
            Preconditions.checkState(navigator.host.get() != null, "Activity reference is null.");
            ((Activity) navigator.host.get()).moveTaskToBack(true);
        }

        public void onHomeKeyDownClick() {
            HomepagePresenter presenter = (HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get();
            TrojanHomeUtil.getInstance();
            Context context = presenter.context;
            // A stored value of 0 means no toast is recorded, and the toast shows at once.
            // Otherwise it shows only when at least 86,400,000 ms (24 h) have passed. For example,
            // after a toast at 10:00 there is none at 09:59 the next day but one at 10:00.
            Long lastToastTime = PrefsManager.getInstance().getLong(context, "trojanconfig", "homekey_toast_time");
            // Show the exit toast at most once a day
            if (lastToastTime.longValue() == 0L) {
                // The new time is stored before the toast is shown, in both branches.
                TrojanConfig.setHomekeyToastTime(context, System.currentTimeMillis());
                TrojanHomeUtil.showToast(R.string.application_exit_toast_text);
            } else if (System.currentTimeMillis() - lastToastTime.longValue() >= 86400000L) {
                TrojanConfig.setHomekeyToastTime(context, System.currentTimeMillis());
                TrojanHomeUtil.showToast(R.string.application_exit_toast_text);
            }
        }

        /**
         * A new intent on the homepage is handed to state control as command 1201.
         */
        public void onHomepageNewIntent() {
            ((HomepagePresenter) TrojanHomepageController.this.mHomepagePresenter.get()).stateControl.ChangeStateCommand(1201, null);
        }
    }

    /**
     * The cast happens here, so a presenter of another type fails at construction with a
     * ClassCastException rather than later inside a state.
     */
    public TrojanHomepageController(Presenter presenter) {
        this.mHomepagePresenter = new WeakReference((HomepagePresenter) presenter);
    }
}
