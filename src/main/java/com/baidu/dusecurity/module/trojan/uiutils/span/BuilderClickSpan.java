/*
 * Underlined clickable span that runs the ClickCallback held by a SpanTextBuilder.Builder. It
 * reads the callback at click time, so a later withText call changes which callback runs.
 */
package com.baidu.dusecurity.module.trojan.uiutils.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * 对应ClickCallback回调接口的ClickableSpan子类。
 */
public final class BuilderClickSpan extends ClickableSpan {

    final SpanTextBuilder.Builder builder;

    public BuilderClickSpan(SpanTextBuilder.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View widget) {

        if (builder.callback != null) {
            builder.callback.onSpanClick();
        }

        DebugLog.e();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the default link color is not applied; only the underline is
        // set.
        ds.setUnderlineText(true);
    }

}
