/*
 * Two calls a finish-page view implements to show an image and text.
 */
package com.baidu.dusecurity.module.trojan.uiutils.finishpagestaticview;

import android.graphics.drawable.Drawable;

public interface FinishpageStaticViewContract {
    void setViewImage(Drawable drawable);

    void setViewText(String str);
}
