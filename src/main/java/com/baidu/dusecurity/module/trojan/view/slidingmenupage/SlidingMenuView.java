/*
 * Drawer-based view for the sliding menu. After inflation it sizes the navigation panel to 85% of
 * the screen width and listens to the DrawerLayout. A clicked menu item is stored and the drawer
 * is closed, and the item is launched only once the close finishes; it is dropped if the user
 * starts dragging or the drawer opens again. Extension items and the extension image button launch
 * at once through MenuExtension. Opening the drawer, by setMenuOpen(true) or through the open
 * callback, calls the presenter's notifyMenuClosed.
 */
package com.baidu.dusecurity.module.trojan.view.slidingmenupage;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.MenuExtension;
import com.baidu.dusecurity.mainframe.view.MenuItemHelper;
import com.baidu.dusecurity.module.trojan.uiutils.BaseDrawerView;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class SlidingMenuView extends BaseDrawerView implements SlidingMenuContract {

    /**
     * The item waiting to be launched when the drawer closes, or null when none is waiting.
     */
    View clickedItemView;
    Context context;
    private DrawerLayout drawerLayout;

    public SlidingMenuView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SlidingMenuView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        View view = findViewById(R.id.navigation_view);
        // Panel width in whole pixels; a 1080-pixel-wide screen gives 918.
        view.getLayoutParams().width = (int) (((float) displayMetrics.widthPixels) * 0.85f);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        this.drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public final void onDrawerOpened(View drawerView) {
                // Clears the pending item, so a click stored before the drawer reopened is never
                // launched.
                SlidingMenuView.this.clickedItemView = null;
                ((SlidingMenuPresenter) getPresenter()).notifyMenuClosed();
            }

            @Override
            public final void onDrawerClosed(View drawerView) {
                // Handle the item that was clicked before the drawer was closed
                if (SlidingMenuView.this.clickedItemView != null) {
                    // Launching only after the close finishes keeps the new activity from starting
                    // while the drawer is still moving.
                    MenuItemHelper.startTaggedActivity(SlidingMenuView.this.context, SlidingMenuView.this.clickedItemView);
                }
            }

            @Override
            public final void onDrawerStateChanged(int newState) {
                // A drag drops the pending item, so a manual gesture cancels the launch.
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    SlidingMenuView.this.clickedItemView = null;
                }
            }
        });
    }

    @Override
    public final void setMenuOpen(boolean open) {
        View view = findViewById(R.id.navigation_view);
        if (open) {
            // Opening here also calls notifyMenuClosed, the same way the open callback does.
            this.drawerLayout.openDrawer(view);
            ((SlidingMenuPresenter) getPresenter()).notifyMenuClosed();
            return;
        }
        this.drawerLayout.closeDrawer(view);
    }

    @Override
    public void setClickItemView(View view) {
        // Stored before closing so that onDrawerClosed finds the item to launch.
        this.clickedItemView = view;
        setMenuOpen(false);
    }

    @Override
    public void setMenuExtendItemClickView(View view) {
        // The view's tag must be an Integer, or the cast throws.
        MenuExtension.launchMenuItem(((Integer) view.getTag()).intValue(), context);
    }

    @Override
    public void setMenuExtendImgBtnClickView(View view) {
        MenuExtension.launchImgButton(context);
    }

    @Override
    public final void setDrawerLocked(boolean locked) {
        DebugLog.trace();
        // Locked keeps the drawer closed; unlocked allows it to be opened again.
        this.drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
