package com.baidu.dusecurity.module.trojan.view.anima;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.baidu.xsecurity.common.ui.DensityUtil;

/**
 * When the slide ends, it hides and resets slideView. If offset is positive, it then fades
 * fadeView out while lifting it 15 dp over 700 ms, and only after that reports onFadeFinished.
 */
public final class FadeItem$3 implements Animator.AnimatorListener {
    boolean cancelled;
    final FadeItem this$0;

    public FadeItem$3(final FadeItem this$0) {
        super();
        this.this$0 = this$0;
        this.cancelled = false;
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
        this.cancelled = false;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        if (!this.cancelled) {
            this$0.slideView.setVisibility(View.GONE);
            // The translation is reset so the view starts from its original position the next time
            // it slides.
            this$0.slideView.setTranslationX(0.0f);
            // dpToPx(0) is 0 px, so this branch covers any offset of 0 or below, including the
            // default -1.
            if (this$0.offset <= DensityUtil.dpToPx(this$0.context, 0.0f)) {
                if (this$0.listener != null) {
                    this$0.listener.onFadeFinished();
                }
            } else {
                final ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this$0.fadeView, "Alpha", new float[] { 1.0f, 0.0f });
                final ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this$0.fadeView, "TranslationY", new float[] { DensityUtil.dpToPx(this$0.context, 0.0f), DensityUtil.dpToPx(this$0.context, -15.0f) });
                final AnimatorSet set = new AnimatorSet();
                set.setDuration(700L);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(final Animator animator) {
                        if (FadeItem$3.this.this$0.listener != null) {
                            FadeItem$3.this.this$0.listener.onFadeFinished();
                        }
                        super.onAnimationEnd(animator);
                    }
                });
                set.playTogether(ofFloat, ofFloat2);
                set.start();
            }
        }
    }

    @Override
    public final void onAnimationCancel(final Animator animator) {
        this.cancelled = true;
    }

    @Override
    public final void onAnimationRepeat(final Animator animator) {
    }
}
