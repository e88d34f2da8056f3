/*
 * Defers a view switch until the incoming view is about to draw. Enter and exit behave
 * identically: each registers an ExitTransition, built from both views and the finish listener, as
 * a pre-draw listener on the incoming view.
 */
package com.baidu.dusecurity.module.trojan.view.homepage;

import android.view.View;

import com.baidu.dusecurity.mvp.transition.ExitTransition;
import com.baidu.dusecurity.mvp.transition.TransitionCallback;
import com.baidu.dusecurity.mvp.transition.ViewTransition;

/**
 * 延迟执行视图切换动画
 */
public final class PreDrawTransition implements TransitionCallback {

    @Override
    public final boolean enter(final View fromView, final View toView,
            final ViewTransition.FinishListener listener) {
        // Without an outgoing view nothing is scheduled and false is returned, so the listener is
        // never called from here.
        if (fromView == null) {
            return false;
        }
        toView.getViewTreeObserver().addOnPreDrawListener(
                new ExitTransition(fromView, toView, listener));
        return true;
    }

    @Override
    public final boolean exit(final View fromView, final View toView,
            final ViewTransition.FinishListener listener) {
        if (fromView == null) {
            return false;
        }
        toView.getViewTreeObserver().addOnPreDrawListener(
                new ExitTransition(fromView, toView, listener));
        return true;
    }
}
