/*
 * Fills the main menu. onAttached sets the six fixed item labels and hands this presenter to
 * MenuExtension.dispatch, and onMenuLoaded rebuilds the extension rows and the extension image
 * from the loaded MenuItems. Clicks arrive from MainMenuView and are forwarded unchanged to the
 * MainMenuPresenterCallback given at construction.
 */
package com.baidu.dusecurity.module.trojan.uiutils.mainmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.MenuExtension;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;
import com.baidu.xsecurity.common.ui.DisplayUtil;
import com.baidu.xsecurity.common.util.AppContext;

import java.util.List;

public final class MainMenuPresenter extends BasePresenter implements MenuExtension.MenuCallback {
    private Context context = AppContext.context;
    private MainMenuPresenterCallback callback;
    private MainMenuViewContract view;

    @Override
    public final void onAttached(HasContext hasContext) {
        this.view = (MainMenuViewContract) hasContext;
        MenuExtension.dispatch(this);
        // Each setter returns the view contract, which lets the six labels be set in one chain.
        this.view.setDeepScanText(this.context.getString(R.string.others_deep_scan)).setPermissionText(this.context.getString(R.string.others_privacy_advisor)).setUpdateLibraryText(this.context.getString(R.string.others_antivirus_update)).setSettingText(this.context.getString(R.string.others_settings)).setAboutText(this.context.getString(R.string.others_about)).setFeedbackText(this.context.getString(R.string.others_feedback));
    }

    public MainMenuPresenter(MainMenuPresenterCallback mainMenuPresenterCallback) {
        this.callback = mainMenuPresenterCallback;
    }

    public final void onMenuItemClick(View view) {
        this.callback.onMenuItemClick(view);
    }

    public final void OnMenuExtendImgBtnClick(View view) {
        this.callback.onExtendImageClick(view);
    }

    @Override
    public final void onMenuLoaded(List list, MenuExtension.MenuItem menuItem) {
        // Nothing happens before onAttached has set the view.
        if (this.view != null) {
            // Rows are cleared first so that a repeated load replaces them rather than duplicating
            // them. An item is added only if its icon path is non-empty and the file decodes. Its
            // tag is its list index, so if items 0 and 2 are usable and item 1 is skipped, the
            // rows carry tags 0 and 2.
            this.view.clearExtendItems();
            for (int i = 0; i < list.size(); i++) {
                MenuExtension.MenuItem item = (MenuExtension.MenuItem) list.get(i);
                if (!item.iconPath.isEmpty()) {
                    int iconSize = (int) DisplayUtil.dpToPx(this.context, 24.0f);
                    Drawable itemIcon = Drawable.createFromPath(item.iconPath);
                    if (itemIcon == null) {
                        continue;
                    }
                    // setCompoundDrawables uses the drawable's existing bounds, so a 24dp square
                    // is set here before the row is built.
                    itemIcon.setBounds(0, 0, iconSize, iconSize);
                    this.view.addExtendItem(item.description, i, itemIcon);
                    // Only items that became rows are marked selected.
                    item.selected = true;
                }
            }
            // Without a usable extension image the image area is hidden with GONE and made
            // VISIBLE only after a bitmap is set.
            Bitmap icon = menuItem == null || menuItem.iconPath.isEmpty() ? null : BitmapFactory.decodeFile(menuItem.iconPath, null);
            if (icon == null) {
                this.view.setExtendImageViewLayoutVisiable(View.GONE);
                return;
            }
            // The decoded bitmap is passed through MenuExtension.roundBitmap with 2dp converted to
            // pixels before display.
            this.view.setExtendImageViewBitmap(MenuExtension.roundBitmap(icon, DisplayUtil.dpToPx(this.context, 2.0f)));
            this.view.setExtendImageViewLayoutVisiable(View.VISIBLE);
        }
    }

    public interface MainMenuPresenterCallback {
        void onMenuItemClick(View view);

        void onExtendImageClick(View view);
    }
}
