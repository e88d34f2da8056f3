/*
 * Image span that also carries a click action, which SpanLinkMovementMethod runs when the image is
 * tapped.
 */
package com.baidu.dusecurity.module.trojan.uiutils.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public abstract class ActionImageSpan extends ImageSpan {

    public ActionImageSpan(Drawable drawable) {
        super(drawable);
    }

    public abstract void onSpanClick();
}
