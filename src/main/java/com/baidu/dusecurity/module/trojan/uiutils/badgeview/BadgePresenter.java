/*
 * Holds the attached badge view and forwards temporary-visibility changes to it. Calls made before
 * attachment do nothing because the view is still null.
 */
package com.baidu.dusecurity.module.trojan.uiutils.badgeview;

import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;

public class BadgePresenter extends BasePresenter {
    BadgeViewContract view;

    @Override
    public final void onAttached(HasContext contract) {
        super.onAttached(contract);
        view = (BadgeViewContract)contract;
    }

    public final void setTemporaryVisible(boolean temporaryVisible) {
        if (view != null) {
            view.setBadgeTemporaryVisible(temporaryVisible);
        }
    }
}
