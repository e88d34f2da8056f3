/*
 * The SD-card scan page screen. It supplies the page layout, builds a ScanSdPagePresenter for the
 * scan page view, and forwards pause, back and stop events to its own TrojanStateControl as fixed
 * command codes. Creating it also hands the given size to TrojanStatReporter.setOffset.
 */
package com.baidu.dusecurity.module.trojan.view.scansdpage;

import com.baidu.dusecurity.MvpPresenterHolder;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.state.TrojanStateControl;
import com.baidu.dusecurity.mvp.Navigator;
import com.baidu.dusecurity.mvp.Screen;
import com.baidu.dusecurity.mvp.presenter.Presenter;

public final class ScanSdPageFragment extends Screen {
    /**
     * Owned by this screen alone; the presenter creates a separate TrojanStateControl instance.
     */
    private TrojanStateControl stateControl;

    public ScanSdPageFragment(int imagesSize) {
        this.stateControl = new TrojanStateControl();
        TrojanStatReporter.setOffset(imagesSize);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.view_scansdpage;
    }

    @Override
    public final Presenter createPresenter(int viewId) {
        // Any other view id gets null, so only the scan page view is given a presenter.
        if (viewId == R.id.scansdpageview) {
            MvpPresenterHolder.getInstance();
            // The presenter's Navigator comes from the shared MvpPresenterHolder, not from this
            // screen.
            Navigator navigator = MvpPresenterHolder.getPresenter();
            return new ScanSdPagePresenter(navigator);
        }
        return null;
    }

    @Override
    public final void onPause() {
        new StringBuilder("onResume ").append(getClass().getSimpleName());
        // The state command is sent on every pause, whether or not a scan is running.
        this.stateControl.ChangeStateCommand(1605, null);
    }

    @Override
    public final boolean onBackPressed() {
        this.stateControl.ChangeStateCommand(1203, null);
        return false;
    }

    @Override
    public final void onStop() {
        this.stateControl.ChangeStateCommand(1214, null);
    }
}
