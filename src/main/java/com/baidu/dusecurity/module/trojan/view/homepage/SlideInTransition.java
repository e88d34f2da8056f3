/*
 * Slides the incoming view in from the left while the outgoing view slides off to the right, then
 * removes the outgoing view and reports completion. Enter and exit run the same steps, so both
 * directions look alike. Positions come from each view's parent width: with a 1080 px parent the
 * incoming view starts at x = -1080 and ends at 0, while the outgoing view ends at x = 1080.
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

public final class SlideInTransition implements TransitionCallback {


    @SuppressWarnings("deprecation")
    @Override
    public final boolean enter(final View fromView, final View toView,
            final ViewTransition.FinishListener listener) {
        // A null outgoing view means there is nothing to replace; false is returned and the finish
        // listener is not called.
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
                        // The view's animator is reused by later animations, so its listener is
                        // cleared first; the view is removed while its parent is still reachable,
                        // and only then is the caller told the switch is done.
                        fromView.animate().setListener(null);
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
