/*
 * A RecyclerView item animator that slides removed items left until they are a full root-view
 * width off screen, and slides added items from there back to x 0, both with the injected
 * interpolator. Every animation reports its start and end to the SwipeAnimationListener through
 * SwipeAnimatorListener, which lets the base RemoveListener handle cancel and end first.
 */
package com.baidu.dusecurity.module.notificationmanagement.view.helper;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

import com.baidu.dusecurity.module.trojan.view.animator.BaseItemAnimator;

public final class SwipeDismissAnimator extends BaseItemAnimator {

    SwipeAnimationListener listener;

    public SwipeDismissAnimator(Interpolator interpolator, SwipeAnimationListener listener) {
        // interpolator is inherited from BaseItemAnimator. The listener is used without a null
        // check, so it must not be null.
        this.interpolator = interpolator;
        this.listener = listener;
    }

    @Override
    protected final void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // Offsetting by the root view width, e.g. -1080 on a 1080 px root, moves the item fully
        // off screen even when the item is narrower than the root.
        ViewCompat.animate(view).translationX((float) -view.getRootView().getWidth()).setDuration(getRemoveDuration()).setInterpolator(interpolator)
                .setListener(new SwipeAnimatorListener(holder))
                .start();
    }

    @Override
    protected final void resetAnimationState(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // Puts the item at the off-screen x that a removal ends at, which is where an add
        // animation starts from.
        view.setTranslationX((float) -view.getRootView().getWidth());
    }

    @Override
    protected final void animateAddImpl(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        ViewCompat.animate(view).translationX(0.0F).setDuration(getAddDuration()).setInterpolator(interpolator)
                .setListener(new SwipeAnimatorListener(holder))
                .start();
    }

    public final class SwipeAnimatorListener extends RemoveListener {
        public SwipeAnimatorListener(RecyclerView.ViewHolder holder) {
            super(holder);
        }

        @Override
        public final void onAnimationStart(View view) {
            listener.onSwipeStarted();
        }

        @Override
        public final void onAnimationCancel(View view) {
            super.onAnimationCancel(view);
        }

        @Override
        public final void onAnimationEnd(View view) {
            // The base end handling runs before the listener hears that the swipe finished.
            super.onAnimationEnd(view);
            listener.onSwipeFinished();
        }
    }
}
