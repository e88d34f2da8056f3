/*
 * Presenter for the finish page: it relays state-machine results to the attached
 * FinishPageCallback view, handles risks reported by TrojanRiskManager, and moves to the homepage
 * or the SD scan page. The constructor registers with the risk manager and onDetached unregisters.
 * onAttached stores the view, registers with its TrojanStateControl under id 2 and sends command
 * 1113. Each view call is guarded by a null check, so callbacks that arrive before attachment are
 * dropped. Messages posted to the WeakHandler refresh the view.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import android.content.Context;
import android.os.Message;

import com.baidu.dusecurity.module.trojan.RiskResultListener;
import com.baidu.dusecurity.module.trojan.ScanProgressListener;
import com.baidu.dusecurity.module.trojan.TrojanTag;
import com.baidu.dusecurity.module.trojan.manager.TrojanRiskManager;
import com.baidu.dusecurity.module.trojan.state.TrojanStateControl;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.module.trojan.view.homepage.HomepageController;
import com.baidu.dusecurity.module.trojan.view.homepage.SlideInTransition;
import com.baidu.dusecurity.module.trojan.view.homepage.SlideOutTransition;
import com.baidu.dusecurity.module.trojan.view.scansdpage.ScanSdPageFragment;
import com.baidu.dusecurity.mvp.Navigator;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;
import com.baidu.dusecurity.notification.BackgroundNotificationManager;
import com.baidu.xsecurity.common.util.WeakHandler;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;

public final class FinishPagePresenter extends BasePresenter
        implements ScanProgressListener, RiskResultListener, TrojanTag,
        WeakHandler.MessageListener {

    private Context context;

    public final Navigator navigator;
    public FinishPageCallback view;
    /**
     * Handler built with this presenter as its listener, so its messages come back to onMessage.
     */
    public WeakHandler scanController;

    /**
     * Package-visible so FinishPageFragment can send commands through the same instance registered
     * in onAttached.
     */
    TrojanStateControl stateControl;

    public FinishPagePresenter(Navigator navigator, Context context) {
        DebugLog.log();
        this.navigator = navigator;
        this.context = context;

        stateControl = new TrojanStateControl();
        scanController = new WeakHandler(this);
        TrojanRiskManager.getInstance().addListener(this);
    }

    @Override
    public void onAttached(final HasContext view) {
        DebugLog.log();
        this.view = (FinishPageCallback) view;
        stateControl.RegisterPresenter(this,2);
        stateControl.ChangeStateCommand(1113, null);
    }

    @Override
    public void onDetached() {
        DebugLog.logInfo();
        TrojanRiskManager.getInstance().removeListener(this);
    }

    public void changeState(int cmd, Object extra)
    {
        stateControl.ChangeStateCommand(cmd, extra);
    }

    @Override
    public void onMessage(Message message) {

        // Codes 10002 and 10003 both only refresh the view; other codes are ignored.
        switch (message.what) {
            case 10002:
                DebugLog.log();
                if (view != null) {
                    view.refreshView();
                }
                break;

            case 10003:
                if (view != null) {
                    view.refreshView();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns 0 when no view is attached, which FinishPageFragment treats as no remaining risk.
     */
    public int getRiskCount() {
        return ((view != null) ? view.getRiskCount() : 0);
    }

    public void handleScanAppFinishHasRisk() {
        // Background state 3 is set before the view is told, even when no view is attached.
        TrojanHomeUtil.getInstance().setBackgroundForState(3);
        if (view != null) {
            view.onScanAppFinishHasRisk(this);
        }
        new StringBuilder("onHandleScanAppFinishHaveriskState: ").append(view);
        DebugLog.log();
    }

    public void handleSdFinishNoRisk() {
        if (view != null) {
            view.onSdFinishNoRisk(this);
        }
        new StringBuilder("onHandleSubStateFinishSdNoRisk: ").append(view);
        DebugLog.logInfo();
    }

    public void handleSdFinishHasRisk() {
        if (view != null) {
            view.onSdFinishHasRisk(this);
        }
        new StringBuilder("onHandleSubStateFinishSdHasRisk: ").append(view);
        DebugLog.logInfo();
    }

    public void handleSdCancelFinishHasRisk() {
        if (view != null) {
            view.onCancelSdFinishHasRisk(this);
        }
        new StringBuilder("onHandleSubStateCancelSdFinishscanHasRisk: ").append(view);
        DebugLog.logInfo();
    }

    public void handleCurrentPageStatus() {

        if (view != null) {
            int currentPageStatus = view.getCurrentPageStatus();
            DebugLog.log();
            // Statuses 1 and 3 let the view navigate with this presenter as its progress listener,
            // and 2, 4 and 5 slide in the homepage. Any other status, or a missing view, does
            // nothing.
            switch (currentPageStatus) {
                case 1:
                case 3: {
                    view.navigateToPage(this);
                }
                    break;
                case 2:
                case 4:
                case 5: {
                    navigator.goToWithTransition(new HomepageController(103),
                            new SlideInTransition());
                }
                    break;
            }
        }
    }

    public void openScanSdPage() {

        // Clears the background notification before the SD scan page slides in.
        BackgroundNotificationManager.cancelNotification(context);
        navigator.goToWithTransition(new ScanSdPageFragment(501),
                new SlideOutTransition());
    }

    /**
     * The animation-finished and back-finished callbacks both land on the homepage with no
     * transition; fade completion does nothing.
     */
    @Override
    public void onAnimationFinished() {
        DebugLog.log();
        navigator.goToWithTransition(new HomepageController(103), null);
    }

    @Override
    public void onBackFinished() {
        DebugLog.log();
        navigator.goToWithTransition(new HomepageController(103), null);
    }

    @Override
    public void onFadeFinished() {
    }

    public void reloadRiskContent() {
        if (view != null) {
            view.reloadContent();
        }
    }

    /**
     * Refreshes one risk's row by removing it and showing it again, then sends command 1612 once
     * TrojanHomeUtil counts no risks left. A null risk is ignored, and without a view nothing is
     * sent.
     */
    @Override
    public void handleRisk(final Risk risk) {

        if (risk != null) {

            if (view != null) {
                view.removeRisk(risk);
                view.showRisk(risk);
            }

            if (view != null) {
                StringBuilder builder = new StringBuilder("handleUninstallAll Trojanpublic.getInstance().getAppRiskCount() =");
                builder.append(TrojanHomeUtil.getInstance().getRiskCount());
                DebugLog.logDetail();
                // The count comes from TrojanHomeUtil rather than the view, so it can differ from
                // getRiskCount.
                if (TrojanHomeUtil.getInstance().getRiskCount() == 0) {
                    DebugLog.logDetail();
                    if (stateControl != null) {
                        stateControl.ChangeStateCommand(1612, null);
                    }
                }
            }

        }
    }
}
