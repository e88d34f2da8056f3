/*
 * Calls a main-menu view offers its presenter. The text setters return the contract so they can be
 * chained, and the rest clear and add extension rows, set the extension image bitmap and change
 * the visibility of the image's area.
 */
package com.baidu.dusecurity.module.trojan.uiutils.mainmenu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.baidu.dusecurity.mvp.view.HasContext;

public interface MainMenuViewContract extends HasContext {
    void addExtendItem(String text, int tag, Drawable drawable);

    void clearExtendItems();

    MainMenuViewContract setAboutText(String str);

    MainMenuViewContract setDeepScanText(String str);

    void setExtendImageViewBitmap(Bitmap bitmap);

    void setExtendImageViewLayoutVisiable(int visibility);

    MainMenuViewContract setFeedbackText(String str);

    MainMenuViewContract setPermissionText(String str);

    MainMenuViewContract setSettingText(String str);

    MainMenuViewContract setUpdateLibraryText(String str);
}
