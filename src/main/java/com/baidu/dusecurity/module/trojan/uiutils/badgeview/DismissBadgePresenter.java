/*
 * Badge presenter that permanently hides the attached badge when the sliding menu closes, and does
 * nothing before a view is attached.
 */
package com.baidu.dusecurity.module.trojan.uiutils.badgeview;

import com.baidu.dusecurity.module.trojan.view.slidingmenupage.SlidingMenuPresenter;

public final class DismissBadgePresenter extends BadgePresenter implements SlidingMenuPresenter.MenuCloseListener {

    @Override
    public final void onClose() {
        if (view != null) {
            this.view.hide();
        }
    }
}
