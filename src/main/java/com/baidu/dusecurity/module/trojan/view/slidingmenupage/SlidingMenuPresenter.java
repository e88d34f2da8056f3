/*
 * Connects the main navigation menu to the sliding drawer view. Menu clicks, extension item and
 * image clicks, and homepage animation and toggle events arrive through three listener interfaces
 * and are passed on to the SlidingMenuContract view. The deep-scan menu item is handled here: it
 * reports its source, cancels the background notification and navigates to a ScanSdPageFragment
 * with a slide-out transition. Each forwarding method does nothing until onAttached has set the
 * view. MenuCloseListener lets the owner react when notifyMenuClosed is called.
 */
package com.baidu.dusecurity.module.trojan.view.slidingmenupage;

import android.content.Context;
import android.view.View;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.uiutils.mainmenu.MainMenuPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.mainmenuextend.MainMenuExtendPresenter;
import com.baidu.dusecurity.module.trojan.view.homepage.HomepagePresenter;
import com.baidu.dusecurity.module.trojan.view.homepage.SlideOutTransition;
import com.baidu.dusecurity.module.trojan.view.scansdpage.ScanSdPageFragment;
import com.baidu.dusecurity.mvp.Navigator;
import com.baidu.dusecurity.mvp.Presenters;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;
import com.baidu.dusecurity.notification.BackgroundNotificationManager;

public final class SlidingMenuPresenter extends BasePresenter
        implements MainMenuPresenter.MainMenuPresenterCallback,
        MainMenuExtendPresenter.OnItemClickListener,
        HomepagePresenter.HomepageListener {
    private SlidingMenuContract view;
    private MainMenuPresenter mainMenu;
    private final Navigator navigator;
    private Context context;
    private MenuCloseListener closeListener;

    @Override
    public final void onAttached(HasContext attachedView) {
        this.view = (SlidingMenuContract) attachedView;
        // The main menu presenter is looked up by the navigation view id, through the attached
        // view's context.
        this.mainMenu = (MainMenuPresenter) Presenters.getPresenter(this.view.getContext(), R.id.navigation_view);
    }

    /**
     * The listener has to be non-null, because notifyMenuClosed calls it with no check.
     */
    public SlidingMenuPresenter(Navigator navigator, Context context, MenuCloseListener menuCloseListener) {
        this.navigator = navigator;
        this.context = context;
        this.closeListener = menuCloseListener;
    }

    @Override
    public final void onMenuItemClick(View view) {
        if (this.view != null) {
            // Deep scan returns early, so its view is never stored as the pending click and the
            // drawer is not closed through setClickItemView.
            if (view.getId() == R.id.menu_deepscan) {
                TrojanStatReporter.reportDeepScanSource(3);
                BackgroundNotificationManager.cancelNotification(this.context);
                this.navigator.goToWithTransition(new ScanSdPageFragment(503), new SlideOutTransition());
                return;
            }
            // Other items are stored by the view and the drawer is closed; the item is launched
            // once the close finishes.
            this.view.setClickItemView(view);
        }
    }

    @Override
    public final void onItemClick(View view) {
        if (this.view != null) {
            this.view.setMenuExtendItemClickView(view);
        }
    }

    @Override
    public final void onExtendImageClick(View view) {
        if (this.view != null) {
            this.view.setMenuExtendImgBtnClickView(view);
        }
    }

    @Override
    public final void onAnimationFinished() {
        if (this.view != null) {
            // The end of the homepage animation opens the drawer.
            this.view.setMenuOpen(true);
        }
    }

    @Override
    public final void onToggle(boolean locked) {
        if (this.view != null) {
            this.view.setDrawerLocked(locked);
        }
    }

    public final void notifyMenuClosed() {
        // Called by the view whenever the drawer opens.
        this.closeListener.onClose();
    }

    public interface MenuCloseListener {
        void onClose();
    }
}
