package com.baidu.dusecurity.module.trojan.view.animator;

import android.support.v4.view.w;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

public final class FadeItemAnimator extends BaseItemAnimator {
	/**
	 * Duration in milliseconds, used for both add and remove.
	 */
	private int duration = 400;

	public FadeItemAnimator() {
	}

	public FadeItemAnimator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	@Override
	protected final void animateAddImpl(RecyclerView.t holder) {

		final View card = holder.a_4;
		w.s(card).d(1f).e(1f).a(duration).a(interpolator)
				.a(new AddListener(holder)).b();
	}

	@Override
	protected final void resetAnimationState(RecyclerView.t holder) {
		final View card = holder.a_4;
		w.d(card, 0f);
		w.e(card, 0f);
	}

	@Override
	protected final void animateRemoveImpl(RecyclerView.t holder) {
		final View card = holder.a_4;
		w.s(card).d(0f).e(0f).a(duration)
				.a(interpolator).a(new RemoveListener(holder)).b();
	}
}
