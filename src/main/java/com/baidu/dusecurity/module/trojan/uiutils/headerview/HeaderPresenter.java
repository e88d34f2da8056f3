/*
 * Coordinates the page header: it drives the menu arrow and its badge, and reports when the
 * header's exit animations are done. onAttached takes the header view and looks up the arrow and
 * badge presenters. resetHeader starts the title and arrow animations, whose ends set
 * animationEnded (from HeaderView) and viewAttached (from onFinished). notifyIfReady calls
 * onAnimationsFinished once both flags are set. Menu taps reach the same callback through
 * HeaderView.
 */
package com.baidu.dusecurity.module.trojan.uiutils.headerview;

import android.content.Context;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.uiutils.arrowview.ArrowPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.badgeview.DismissBadgePresenter;
import com.baidu.dusecurity.mvp.Presenters;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;
import com.baidu.xsecurity.common.util.AppContext;

public final class HeaderPresenter extends BasePresenter implements ArrowPresenter.FinishListener {
    public boolean animationEnded = false;
    HeaderPresenterCallback callback;
    public DismissBadgePresenter badgeView;
    public Context context = AppContext.context;
    public ArrowPresenter mainMenuPresenter;
    public boolean viewAttached = false;
    public HeaderViewContract view;

    @Override
    public final void onAttached(HasContext hasContext) {
        HeaderViewContract headerViewContract = (HeaderViewContract) hasContext;
        this.view = headerViewContract;
        // Both presenters are found by view id in the header's context, and the methods below
        // check these fields for null before use.
        this.mainMenuPresenter = (ArrowPresenter) Presenters.getPresenter(headerViewContract.getContext(), R.id.main_menu);
        this.badgeView = (DismissBadgePresenter) Presenters.getPresenter(headerViewContract.getContext(), R.id.main_menu_badge_view);
    }

    public HeaderPresenter(HeaderPresenterCallback headerPresenterCallback) {
        this.callback = headerPresenterCallback;
    }

    /**
     * State 0 puts the arrow at progress 0 and shows the badge, and state 1 puts it at progress 1
     * and hides the badge. Any other value, say 2, also gives progress 1 but leaves the badge as
     * it was.
     */
    public final void setArrowState(int arrowState) {
        if (this.mainMenuPresenter != null) {
            ArrowPresenter arrowPresenter = this.mainMenuPresenter;
            arrowPresenter.state = arrowState;
            if (arrowPresenter.view != null) {
                arrowPresenter.view.setViewProgress(arrowPresenter.state == 0 ? 0.0f : 1.0f);
            }
        }
        if (this.badgeView != null) {
            if (arrowState == 0) {
                this.badgeView.setTemporaryVisible(true);
            } else if (arrowState == 1) {
                this.badgeView.setTemporaryVisible(false);
            }
        }
    }

    public final void resetHeader() {
        // Both flags are cleared first so that completions from an earlier run cannot trigger the
        // callback before the two new animations end.
        this.viewAttached = false;
        this.animationEnded = false;
        if (this.view != null) {
            this.view.playAnimation(R.animator.homepage_title_out);
        }
        if (this.mainMenuPresenter != null) {
            ArrowPresenter arrowPresenter = this.mainMenuPresenter;
            arrowPresenter.state = 1;
            if (arrowPresenter.view != null) {
                // finished is cleared only when there is an arrow view to animate.
                arrowPresenter.finished = false;
                arrowPresenter.view.playAnimation(R.animator.homepage_arrowview_changeto_goback);
            }
        }
        if (this.badgeView != null) {
            this.badgeView.setTemporaryVisible(false);
        }
    }

    @Override
    public final void onFinished() {
        this.viewAttached = true;
        notifyIfReady();
    }

    // Notifies the callback once both the title and the arrow animations have ended.
    final void notifyIfReady() {
        if (this.animationEnded && this.viewAttached && this.callback != null) {
            this.callback.onAnimationsFinished();
            // Clearing both flags afterwards makes the callback fire once per pair of completions.
            this.viewAttached = false;
            this.animationEnded = false;
        }
    }

    public interface HeaderPresenterCallback {
        void onMenuClicked();

        void onAnimationsFinished();
    }
}
