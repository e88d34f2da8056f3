/*
 * Animates RecyclerView adds and removes by scale only, leaving alpha alone. resetAnimationState
 * collapses an item to scale 0, animateAddImpl grows it to 1 and animateRemoveImpl shrinks it back
 * to 0. Both animations use the inherited interpolator and a listener class from BaseItemAnimator.
 */
package com.baidu.dusecurity.module.trojan.view.animator;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

public final class FadeItemAnimator extends BaseItemAnimator {
	/**
	 * Passed to setDuration, which takes milliseconds, so each add or remove lasts 400 ms.
	 */
	private int duration = 400;

	public FadeItemAnimator() {
	}

	/**
	 * Sets the inherited interpolator field that both animations read.
	 */
	public FadeItemAnimator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	@Override
	protected final void animateAddImpl(RecyclerView.ViewHolder holder) {

		final View card = holder.itemView;
		ViewCompat.animate(card).scaleX(1f).scaleY(1f).setDuration(duration).setInterpolator(interpolator)
				.setListener(new AddListener(holder)).start();
	}

	@Override
	protected final void resetAnimationState(RecyclerView.ViewHolder holder) {
		final View card = holder.itemView;
		ViewCompat.setScaleX(card, 0f);
		ViewCompat.setScaleY(card, 0f);
	}

	@Override
	protected final void animateRemoveImpl(RecyclerView.ViewHolder holder) {
		final View card = holder.itemView;
		ViewCompat.animate(card).scaleX(0f).scaleY(0f).setDuration(duration)
				.setInterpolator(interpolator).setListener(new RemoveListener(holder)).start();
	}
}
