/*
 * Holds the finish-page states of the trojan scan flow as inner classes that all reach one weakly
 * held FinishPagePresenter. The constructor casts the given Presenter and wraps it; each state's
 * enter() fetches it back and then updates presenter.view, opens the SD-card scan page, or hands
 * off to a presenter handler for the risk or no-risk outcome. FinishpageState supplies empty
 * lifecycle hooks and the shared button handlers, so most concrete states override only enter().
 * Being inner classes, the states can only be created through a controller instance and read its
 * presenter field.
 */
package com.baidu.dusecurity.module.trojan.state;

import android.os.Message;

import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.module.trojan.view.finishpage.FinishPagePresenter;
import com.baidu.dusecurity.module.trojan.view.homepage.HomepageController;
import com.baidu.dusecurity.mvp.presenter.Presenter;
import com.baidu.xsecurity.common.util.debug.DebugLog;

import java.lang.ref.WeakReference;

public class TrojanFinishpageController {

    /**
     * Held weakly so the controller and its states do not keep the presenter reachable; every use
     * casts get() back to FinishPagePresenter.
     */
    private WeakReference mTrojanFinishPresenter;

    private static final String TAG = "TrojanFinish";

    /**
     * The cast throws ClassCastException if the caller passes a Presenter that is not a
     * FinishPagePresenter.
     */
    public TrojanFinishpageController(Presenter presenter) {
        mTrojanFinishPresenter = new WeakReference<FinishPagePresenter>(
                (FinishPagePresenter) presenter);
    }

    /**
     * Shows the scan-finished view on entry; the three Hoempage subclasses below inherit this
     * enter() unchanged, so they behave the same way.
     */
    public class FinishpageAPKIgnoreOrUnInstallAllStateImpl extends FinishpageState {

        /**
         * 构造方法
         */
        public FinishpageAPKIgnoreOrUnInstallAllStateImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            // 显示忽略或者卸载所有风险
            if (presenter.view != null) {
                // Only runs when a view is attached; with no view, entering this state changes
                // nothing on screen.
                presenter.view.showScanFinished();

            }
            new StringBuilder(
                    "onHandleSubStateAPKIgnoreOrUnInstallAllState: ").append(
                    presenter.view);
            DebugLog.logExit();

        }
    }

    /**
     * Base for every finish-page state: pause, resume, destroy, exit and enter do nothing unless a
     * subclass overrides them, and the button callbacks pass the clicked argument to the view. The
     * view handlers check presenter.view first, so a click with no view attached is ignored.
     */
    public class FinishpageState extends TrojanStateWrapper {

        @Override
        public void enter() {

        }

        @Override
        public void resume() {

        }

        @Override
        public void pause() {

        }

        @Override
        public void destroy() {

        }

        @Override
        public void exit() {

        }

        /**
         * Retry and undo both hide the risk given as arg, so the two buttons end in the same view
         * call.
         */
        @Override
        public void onRetryBtnClick(Object arg) {
            DebugLog.logEntry();
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            if (presenter.view != null) {
                presenter.view.hideRisk(arg);

            }
        }

        /**
         * An ignore click passes its argument to view.setState rather than hiding the entry.
         */
        @Override
        public void onIgonreBtnClick(Object arg) {
            DebugLog.logEntry();
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            if (presenter.view != null) {
                presenter.view.setState(arg);

            }
        }

        /**
         * An uninstall click asks the view to refresh the risk entry given as arg.
         */
        @Override
        public void onUnInstallBtnClick(Object arg) {
            DebugLog.logEntry();
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            if (presenter.view != null) {
                presenter.view.updateRiskView(arg);

            }
        }

        @Override
        public void onADDownloadBtnClick(Object arg) {
            DebugLog.logEntry();
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            // The message is obtained from and sent back to scanController, and this runs whether
            // or not a view is attached.
            Message message = presenter.scanController.obtainMessage();
            // 广告下载消息
            message.what = 10002;
            // sendMessageDelayed takes milliseconds, so 1 * 1000 delivers the message about one
            // second after the click.
            presenter.scanController.sendMessageDelayed(message, 1 * 1000);

        }

        /**
         * Same effect as onRetryBtnClick: the risk given as arg is hidden.
         */
        @Override
        public void onUndoBtnClick(Object arg) {
            DebugLog.logEntry();
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();
            if (presenter.view != null) {
                presenter.view.hideRisk(arg);

            }

        }

        /**
         * Clicking the done view asks the view to reset its layout, again only when a view exists.
         */
        @Override
        public void onFinishpageOpenDoneViewClick() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();
            if (presenter.view != null) {
                presenter.view.resetView();
            }
        }

        /**
         * A new intent while on the finish page leaves it for the homepage.
         */
        @Override
        public void onFinishpageNewIntent() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            // A fresh HomepageController built with 104 is opened through the navigator with a
            // transition and a null second argument.
            presenter.navigator.goToWithTransition(new HomepageController(
                    104), null);
        }

    }

    /**
     * Adds nothing; it takes its enter() from FinishpageAPKIgnoreOrUnInstallAllStateImpl.
     */
    public class FinishpageAPKIgnoreOrUnInstallAllHoempageDangerStateImpl extends
            FinishpageAPKIgnoreOrUnInstallAllStateImpl {

    }

    /**
     * Only declares an empty constructor; entry behaves as in the parent ignore-or-uninstall-all
     * state.
     */
    public class FinishpageAPKIgnoreOrUnInstallAllHoempageSafeStateImpl extends
            FinishpageAPKIgnoreOrUnInstallAllStateImpl {
        /**
         * 构造方法
         */
        public FinishpageAPKIgnoreOrUnInstallAllHoempageSafeStateImpl() {

        }

    }

    /**
     * Same as its sibling subclasses: only an empty constructor, with enter() inherited from the
     * parent.
     */
    public class FinishpageAPKIgnoreOrUnInstallAllHoempageScanStateImpl extends
            FinishpageAPKIgnoreOrUnInstallAllStateImpl {
        /**
         * 构造方法
         */
        public FinishpageAPKIgnoreOrUnInstallAllHoempageScanStateImpl() {

        }

    }

    /**
     * 忽略或者卸载所有
     *
     */
    public class FinishpageAPPIgnoreOrUnInstallAllStateImpl extends FinishpageState {

        /**
         * 构造方法
         */
        public FinishpageAPPIgnoreOrUnInstallAllStateImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            DebugLog.logEntry();
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();
            // 显示忽略或者卸载所有风险
            if (presenter.view != null) {

                // The background is set to state 2 and the presenter is registered as the view's
                // state listener, both only when a view is attached.
                TrojanHomeUtil.getInstance()
                        .setBackgroundForState(2);
                presenter.view.addStateListener(presenter);

            }
            new StringBuilder("onHandleSubStateAPPIgnoreOrUnInstallAllState: ")
                    .append(presenter.view);
            DebugLog.logExit();

        }
    }

    /**
     * 高级扫描
     *
     */
    public class FinishpageScanSafeAdvanceScanAnimaStateImpl extends FinishpageState {

        /**
         * 构造方法
         */
        public FinishpageScanSafeAdvanceScanAnimaStateImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            // Enters the SD-card deep scan from the finish page once the scan is safe.
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            // The deep-scan source is reported before the SD scan page is opened; this state
            // reports 1, while the ignore-or-uninstall-all variant below reports 2.
            TrojanStatReporter.reportDeepScanSource(1);
            presenter.openScanSdPage();

        }
    }

    public class FinishpageIngnoreOrUnIntallAllSafeAdvanceScanAnimaStateImpl extends
            FinishpageState {
        /**
         * 构造方法
         */
        public FinishpageIngnoreOrUnIntallAllSafeAdvanceScanAnimaStateImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            // Same steps as the advance-scan state above; only the reported source value differs.
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            TrojanStatReporter.reportDeepScanSource(2);
            presenter.openScanSdPage();

        }
    }

    /**
     * After a homepage-danger SD scan that found risks, handling passes to handleSdFinishHasRisk.
     */
    public class FinishpageHomepageDangerScanSDHaveRiskImpl extends FinishpageState {

        public FinishpageHomepageDangerScanSDHaveRiskImpl() {

        }

        @Override
        public void enter() {
            DebugLog.logEntry();
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            presenter.handleSdFinishHasRisk();

        }
    }

    /**
     * Every SD-scan no-risk state in this class (danger, safe, scan, scan-app finish) ends in the
     * same handleSdFinishNoRisk call.
     */
    public class FinishpageHomepageDangerScanSDNoRiskImpl extends FinishpageState {
        /**
         * 构造方法
         */
        public FinishpageHomepageDangerScanSDNoRiskImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();
            presenter.handleSdFinishNoRisk();

        }
    }

    /**
     * The safe-homepage case with SD risks uses handleSdCancelFinishHasRisk, not the finish
     * handler the danger case uses.
     */
    public class FinishpageHomepageSafeScanSDHaveRiskImpl extends FinishpageState {
        /**
         * 构造方法
         */
        public FinishpageHomepageSafeScanSDHaveRiskImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();
            presenter.handleSdCancelFinishHasRisk();

        }
    }

    /**
     * No-risk result after a safe-homepage SD scan; shares its handler with the other no-risk
     * states.
     */
    public class FinishpageHomepageSafeScanSDNoRiskImpl extends FinishpageState {
        /**
         * 构造方法
         */
        public FinishpageHomepageSafeScanSDNoRiskImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();
            presenter.handleSdFinishNoRisk();

        }
    }

    /**
     * Like the safe-homepage case, the scan-homepage case with risks goes through
     * handleSdCancelFinishHasRisk.
     */
    public class FinishpageHomepageScanScanSDHaveRiskImpl extends FinishpageState {
        /**
         * 构造方法
         */
        public FinishpageHomepageScanScanSDHaveRiskImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();
            presenter.handleSdCancelFinishHasRisk();
        }
    }

    /**
     * No-risk result after a scan-homepage SD scan, handled by handleSdFinishNoRisk.
     */
    public class FinishpageHomepageScanScanSDNoRiskImpl extends FinishpageState {
        /**
         * 构造方法
         */
        public FinishpageHomepageScanScanSDNoRiskImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            presenter.handleSdFinishNoRisk();
        }
    }

    /**
     * A cancelled app scan that left risks is handled like a finished one: both states call
     * handleScanAppFinishHasRisk.
     */
    public class FinishpageScanAppCancelDangerStateImpl extends FinishpageState {

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            presenter.handleScanAppFinishHasRisk();

        }
    }

    /**
     * Finished app scan with risks; the constructor logs entry when the state object is created,
     * not when it is entered.
     */
    public class FinishpageScanAppFinishDangerStateImpl extends FinishpageState {
        /**
         * 构造方法
         */
        public FinishpageScanAppFinishDangerStateImpl() {
            DebugLog.logEntry();
        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            presenter.handleScanAppFinishHasRisk();

        }
    }

    /**
     * Finished app scan with no risk: the background is set to state 2 even without a view, then
     * the view is told the scan finished safely.
     */
    public class FinishpageScanAppFinishSafeStateImpl extends FinishpageState {
        /**
         * 构造方法
         */
        public FinishpageScanAppFinishSafeStateImpl() {
            DebugLog.logEntry();
        }

        /**
         * onHandleScanAppFinishNoriskState:app安全扫描完毕去风险安全。
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            TrojanHomeUtil.getInstance().setBackgroundForState(2);
            if (presenter.view != null) {
                // The presenter is passed to the view so the view can call back into it.
                presenter.view.onScanAppFinishNoRisk(presenter);

            }

            new StringBuilder("Presenter onHandleScanAppFinishNoriskState: ").append(
                    presenter.view);

            DebugLog.logEntry();
        }
    }

    /**
     * The app scan was cancelled and the SD scan found risks; handled by
     * handleSdCancelFinishHasRisk.
     */
    public class FinishpageScanappCancelScanSDDangerStateImpl extends FinishpageState {

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            presenter.handleSdCancelFinishHasRisk();

        }
    }

    /**
     * Unlike the other SD no-risk states, this one calls the view directly instead of a presenter
     * handler.
     */
    public class FinishpageScanappCancelScanSDSafeStateImpl extends FinishpageState {
        /**
         * 构造方法
         */
        public FinishpageScanappCancelScanSDSafeStateImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();
            if (presenter.view != null) {
                // Only runs when a view is attached; the presenter is handed over for callbacks.
                presenter.view.onSdCancelFinishNoRisk(presenter);

            }

            new StringBuilder("onHandleSubStateCancelSdFinishscanNoRisk: ").append(
                    presenter.view);
            DebugLog.logExit();

        }
    }

    /**
     * The app scan finished and the SD scan found risks; handled by handleSdFinishHasRisk.
     */
    public class FinishpageScanappFinishScanSDDangerStateImpl extends FinishpageState {
        /**
         * 构造方法
         */
        public FinishpageScanappFinishScanSDDangerStateImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            presenter.handleSdFinishHasRisk();

        }
    }

    /**
     * The app scan finished and the SD scan found no risk; handled by handleSdFinishNoRisk.
     */
    public class FinishpageScanappFinishScanSDSafeStateImpl extends FinishpageState {
        /**
         * 构造方法
         */
        public FinishpageScanappFinishScanSDSafeStateImpl() {

        }

        /**
         * @see TrojanStateWrapper#enter()
         */
        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            presenter.handleSdFinishNoRisk();
        }
    }

    /**
     * The back-animation state and the two ignore-all animation states below all call
     * handleCurrentPageStatus, so the presenter picks the next step from its own current status.
     */
    public class FinishpageBackAnimaStateImpl extends FinishpageState {
        public FinishpageBackAnimaStateImpl() {
        }

        @Override
        public void enter() {
            DebugLog.logEntry();
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            presenter.handleCurrentPageStatus();
        }
    }

    /**
     * After the ignore-all animation following a cancelled danger scan, the presenter re-evaluates
     * the page.
     */
    public class FinishpageScanappCancelDanger_IgnoreAll_Anima_StateImpl extends
            FinishpageState {

        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            presenter.handleCurrentPageStatus();
        }
    }

    /**
     * After the ignore-all animation following a finished danger scan, the presenter re-evaluates
     * the page in the same way; creating the state logs entry.
     */
    public class FinishpageScanappFinishDanger_IgnoreAll_Anima_StateImpl extends
            FinishpageState {
        public FinishpageScanappFinishDanger_IgnoreAll_Anima_StateImpl() {
            DebugLog.logEntry();
        }

        @Override
        public void enter() {
            FinishPagePresenter presenter = (FinishPagePresenter) mTrojanFinishPresenter.get();

            presenter.handleCurrentPageStatus();
        }

    }

}
