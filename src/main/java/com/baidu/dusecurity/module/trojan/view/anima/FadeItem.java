package com.baidu.dusecurity.module.trojan.view.anima;

import android.content.Context;
import android.view.View;

import com.baidu.dusecurity.module.trojan.ScanProgressListener;
import com.baidu.xsecurity.common.util.AppContext;

/**
 * Holds the views for an item's slide-then-fade sequence. The listener is told when the fade
 * finishes.
 */
public final class FadeItem {
    public Context context;
    public ScanProgressListener listener;
    public View slideView;
    public View fadeView;
    public View leftView;
    public View rightView;
    public View backgroundView;
    public View oldBackgroundView;
    public View trailView;
    public int offset;

    public FadeItem() {
        context = AppContext.context;
        // A value of -1 makes the listener in FadeItem$3 report completion right away, with no
        // fade step.
        offset = -1;
    }

    public final boolean isVisible() {
        // A view that is partly transparent still counts as visible. fadeView must be set before
        // this is called.
        return fadeView.getAlpha() != 0f;
    }
}
