/*
 * Forwards text and images to the FinishpageStaticViewContract given at construction: showText
 * calls setViewText and showImage calls setViewImage, with no state or checks of its own.
 */
package com.baidu.dusecurity.module.trojan.uiutils.finishpagestaticview;

import android.graphics.drawable.Drawable;

public final class FinishpageStaticPresenter {
    private FinishpageStaticViewContract view;

    public FinishpageStaticPresenter(FinishpageStaticViewContract finishpageStaticViewContract) {
        this.view = finishpageStaticViewContract;
    }

    public final void showText(String str) {
        this.view.setViewText(str);
    }

    public final void showImage(Drawable drawable) {
        this.view.setViewImage(drawable);
    }
}
