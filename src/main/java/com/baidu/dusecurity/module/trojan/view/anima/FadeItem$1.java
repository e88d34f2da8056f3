package com.baidu.dusecurity.module.trojan.view.anima;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes slideView visible when the animation starts, so it does not appear before the animation
 * actually begins.
 */
public final class FadeItem$1 extends AnimatorListenerAdapter {
    boolean cancelled;
    final FadeItem this$0;

    public FadeItem$1(final FadeItem this$0) {
        super();
        this.this$0 = this$0;
        this.cancelled = false;
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
        this$0.slideView.setVisibility(View.VISIBLE);
        this.cancelled = false;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
    }
}
