/*
 * Screen that inflates the finish page layout, creates its presenter and sends state commands on
 * resume and on back. The presenter exists only after createPresenter has run with
 * R.id.finishview, so back handling does nothing before that. On back it clears the deep-scan risk
 * flag when no risks remain, and it returns false so default back handling still runs.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import android.content.Context;

import com.baidu.dusecurity.MvpPresenterHolder;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.trojan.state.TrojanStateControl;
import com.baidu.dusecurity.mvp.Screen;
import com.baidu.dusecurity.mvp.presenter.Presenter;
import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * Screen that hosts the scan finish page.
 */
public class FinishPageFragment extends Screen {

    private static final String TAG = FinishPageFragment.class.getSimpleName();
    private FinishPagePresenter presenter = null;
    private Context context;

    private TrojanStateControl stateControl = new TrojanStateControl();

    public FinishPageFragment(Context context) {
        this.context = context;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.view_finishpage;
    }

    @Override
    public final Presenter createPresenter(int viewId) {
        Presenter myPresenter = null;
        // Only the finish view id yields a presenter; any other id returns null.
        switch (viewId) {
            case R.id.finishview:
                myPresenter = new FinishPagePresenter(MvpPresenterHolder.getInstance().getPresenter(), context);
                presenter = (FinishPagePresenter) myPresenter;
                break;

            default:
                break;
        }

        return myPresenter;
    }

    @Override
    public final void onCreate() {
        new StringBuilder("onCreate ").append(FinishPageFragment.this.getClass().getSimpleName());
    }

    @Override
    public final void onPause() {

        new StringBuilder("onResume ").append(FinishPageFragment.this.getClass().getSimpleName());
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final boolean onBackPressed() {
        if (presenter != null) {
            int riskCount = presenter.getRiskCount();
            // A zero count also arises when the presenter has no attached view, since getRiskCount
            // then returns 0.
            if (riskCount == 0) {
                DebugLog.log();
                AppSettings.setDeepScanHasRisk(context, false);
            }

            // Sent through the presenter's own state control rather than this screen's, with the
            // count read again.
            presenter.stateControl.ChangeStateCommand(1204,
                    presenter.getRiskCount());
        }

        return false;
    }

    @Override
    public final void onResume()
    {
        stateControl.ChangeStateCommand(1628, null);

    }
}
