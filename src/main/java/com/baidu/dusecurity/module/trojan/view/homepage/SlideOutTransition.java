/*
 * Animates a switch between two views and removes the outgoing one when done. Enter moves
 * leftward: the outgoing view slides to minus its own width while the incoming view starts one
 * parent-width to the right and settles at x = 0. Exit mirrors this rightward, matching
 * SlideInTransition. Completion is tied to the incoming view's animation on enter and to the
 * outgoing view's on exit.
 */
package com.baidu.dusecurity.module.trojan.view.homepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.baidu.dusecurity.mvp.transition.TransitionCallback;
import com.baidu.dusecurity.mvp.transition.ViewTransition;

/**
 * 视图切换动画
 * 
 * fromView out, toView in
 */
public final class SlideOutTransition implements TransitionCallback {

    @SuppressWarnings("deprecation")
    @Override
    public final boolean enter(final View fromView, final View toView,
            final ViewTransition.FinishListener listener) {
        // A null outgoing view skips the animation, returns false and leaves the listener
        // uncalled.
        if (fromView == null) {
            return false;
        }
        fromView.animate()
                .x(-fromView.getWidth())
                .setInterpolator(new AccelerateInterpolator());
        // Placed at the parent's right edge, e.g. x = 1080 in a 1080 px parent, before animating
        // back to 0.
        toView.setX(((View) toView.getParent()).getWidth());

        toView.animate()
                .x(0)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(
                            final Animator animation) {
                        // The listener is cleared from the animator that fired it, then the
                        // outgoing view is removed before onFinish so callers see only the
                        // incoming view.
                        toView.animate().setListener(null);
                        ((ViewManager) fromView.getParent())
                                .removeView(fromView);
                        listener.onFinish();
                    }
                });
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final boolean exit(final View fromView, final View toView,
            final ViewTransition.FinishListener listener) {
        if (fromView == null) {
            return false;
        }

        toView.setX(-((View) toView.getParent()).getWidth());
        toView.animate()
                .x(0)
                .setInterpolator(new AccelerateInterpolator());

        fromView.animate()
                .x(((View) fromView.getParent()).getWidth())
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(
                            final Animator animation) {
                        fromView.animate().setListener(null);
                        ((ViewManager) fromView.getParent())
                                .removeView(fromView);
                        listener.onFinish();
                    }
                });
        return true;
    }

}
