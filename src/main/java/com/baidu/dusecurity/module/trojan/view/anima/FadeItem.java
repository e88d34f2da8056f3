/*
 * Holds the views and numbers for one fade-out step and supplies animator listeners that act on
 * them. The listeners read the public fields only when their callbacks run, so slideView, fadeView
 * and offset must be set before the animations they are attached to start or end.
 * ShowSlideViewOnStartListener shows slideView as a slide begins. HideSlideViewThenFadeOutListener
 * hides and resets slideView when the slide ends, then either reports onFadeFinished at once or
 * first runs a 700 ms fade-and-rise of fadeView. FadeValueLogger only reads and logs animated
 * values.
 */
package com.baidu.dusecurity.module.trojan.view.anima;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.baidu.dusecurity.module.trojan.ScanProgressListener;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;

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
    /**
     * Compared in pixels with 0 dp converted by DensityUtil when the slide ends; only a value
     * above that runs the fade step.
     */
    public int offset;

    public FadeItem() {
        context = AppContext.context;
        // A value of -1 makes the listener in HideSlideViewThenFadeOutListener report completion
        // right away, with no fade step.
        offset = -1;
    }

    /**
     * True for any alpha other than exactly 0, so a half-faded view still counts as visible;
     * fadeView must be set or this throws NullPointerException.
     */
    public final boolean isVisible() {
        return fadeView.getAlpha() != 0f;
    }

    /**
     * Makes slideView visible as its animation begins, so a view that
     * HideSlideViewThenFadeOutListener set to GONE is shown again; its end callback does nothing.
     */
    public static final class ShowSlideViewOnStartListener extends AnimatorListenerAdapter {
        boolean cancelled;
        final FadeItem fadeItem;

        public ShowSlideViewOnStartListener(final FadeItem fadeItem) {
            super();
            this.fadeItem = fadeItem;
            this.cancelled = false;
        }

        @Override
        public final void onAnimationStart(final Animator animator) {
            fadeItem.slideView.setVisibility(View.VISIBLE);
            this.cancelled = false;
        }

        @Override
        public final void onAnimationEnd(final Animator animator) {
        }
    }

    /**
     * Changes no view: on each frame it reads the animated value and writes a debug log. The
     * animator must produce Float values, or the cast throws ClassCastException.
     */
    public static final class FadeValueLogger implements ValueAnimator.AnimatorUpdateListener
    {
        ObjectAnimator objectAnimator;
        final FadeItem fadeItem;
    
        public FadeValueLogger(final FadeItem fadeItem) {
            this.fadeItem = fadeItem;
            this.objectAnimator = null;
        }
    
        @Override
        public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
            final float floatValue = (Float)valueAnimator.getAnimatedValue();
            DebugLog.debug();
            final double abs = Math.abs(floatValue - 0.5);
        }
    }

    public static final class HideSlideViewThenFadeOutListener implements Animator.AnimatorListener {
        /**
         * Reset on start and set on cancel, because Android still calls onAnimationEnd after a
         * cancel; the flag keeps a cancelled slide from hiding the view or reporting.
         */
        boolean cancelled;
        final FadeItem fadeItem;

        public HideSlideViewThenFadeOutListener(final FadeItem fadeItem) {
            super();
            this.fadeItem = fadeItem;
            this.cancelled = false;
        }

        @Override
        public final void onAnimationStart(final Animator animator) {
            this.cancelled = false;
        }

        @Override
        public final void onAnimationEnd(final Animator animator) {
            if (!this.cancelled) {
                // Hides the slide view and clears its horizontal shift, so the next slide starts
                // from the laid-out position.
                fadeItem.slideView.setVisibility(View.GONE);
                fadeItem.slideView.setTranslationX(0.0f);
                // Any offset of zero or less reports at once; a positive one, such as 10, goes to
                // the fade branch.
                if (fadeItem.offset <= DensityUtil.dpToPx(fadeItem.context, 0.0f)) {
                    if (fadeItem.listener != null) {
                        fadeItem.listener.onFadeFinished();
                    }
                } else {
                    final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(fadeItem.fadeView, "Alpha", new float[] { 1.0f, 0.0f });
                    // The view fades from opaque to clear while rising from its place to 15 dp up.
                    // The set's 700 ms applies to both children.
                    final ObjectAnimator riseAnimator = ObjectAnimator.ofFloat(fadeItem.fadeView, "TranslationY", new float[] { DensityUtil.dpToPx(fadeItem.context, 0.0f), DensityUtil.dpToPx(fadeItem.context, -15.0f) });
                    final AnimatorSet set = new AnimatorSet();
                    set.setDuration(700L);
                    // The listener is told only from this end callback, after the fade. Android
                    // also ends a cancelled set, so a cancelled fade reports too.
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(final Animator animator) {
                            if (HideSlideViewThenFadeOutListener.this.fadeItem.listener != null) {
                                HideSlideViewThenFadeOutListener.this.fadeItem.listener.onFadeFinished();
                            }
                            super.onAnimationEnd(animator);
                        }
                    });
                    set.playTogether(fadeAnimator, riseAnimator);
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
}
