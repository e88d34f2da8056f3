/*
 * Collects add and remove requests in pending lists and starts them together in
 * runPendingAnimations, which moves each holder into a running list. Subclasses start the view
 * animation in animateAddImpl and animateRemoveImpl and attach AddListener or RemoveListener. The
 * listeners' end callbacks are the only place holders leave the running lists, so isRunning and
 * the final finished dispatch depend on those listeners being attached.
 */
package com.baidu.dusecurity.module.trojan.view.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Item animator whose subclasses give only the add and remove animations. Moves and changes are
 * not animated.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {
	protected Interpolator interpolator;

	/**
	 * Holders queued by animateRemove and waiting for runPendingAnimations.
	 */
	private final ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
	private final ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
	/**
	 * Holders whose add animation has started and has not yet reached AddListener.onAnimationEnd.
	 */
	private final ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
	private final ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();

	protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

	protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

	/** Puts a holder in its start state before its add animation. */
	protected void resetAnimationState(RecyclerView.ViewHolder holder) {
	}

	@Override
	public boolean animateRemove(RecyclerView.ViewHolder holder) {
		// Any animation already attached to this holder is ended first, so a holder is never
		// queued twice.
		endAnimation(holder);
		pendingRemovals.add(holder);
		// Returning true tells RecyclerView to call runPendingAnimations later.
		return true;
	}

	@Override
	public boolean animateAdd(RecyclerView.ViewHolder holder) {
		endAnimation(holder);
		// The start state is set now, before queueing, so the item does not flash in its final
		// state until the animation begins.
		resetAnimationState(holder);
		pendingAdditions.add(holder);
		return true;
	}

	@Override
	public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
		// Reported as finished immediately and returning false, so the item jumps to its new
		// position without animation.
		dispatchMoveFinished(holder);
		return false;
	}

	@Override
	public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
			int fromLeft, int fromTop, int toLeft, int toTop) {
		dispatchChangeFinished(oldHolder, true);
		// When old and new are the same holder, it is reported only once.
		if (newHolder != null && newHolder != oldHolder) {
			dispatchChangeFinished(newHolder, false);
		}
		return false;
	}

	@Override
	public void runPendingAnimations() {
		// Removals start before additions within the same pass.
		for (RecyclerView.ViewHolder holder : pendingRemovals) {
			removeAnimations.add(holder);
			animateRemoveImpl(holder);
		}
		pendingRemovals.clear();
		for (RecyclerView.ViewHolder holder : pendingAdditions) {
			addAnimations.add(holder);
			animateAddImpl(holder);
		}
		pendingAdditions.clear();
	}

	@Override
	public void endAnimation(RecyclerView.ViewHolder holder) {
		ViewCompat.animate(holder.itemView).cancel();
		// A holder still pending never got a listener, so its finished event is dispatched here;
		// otherwise RecyclerView would wait for it forever.
		if (pendingRemovals.remove(holder)) {
			dispatchRemoveFinished(holder);
		}
		if (pendingAdditions.remove(holder)) {
			// Undoes what resetAnimationState applied, so the view appears in its normal state.
			clear(holder.itemView);
			dispatchAddFinished(holder);
		}
		if (!isRunning()) {
			dispatchAnimationsFinished();
		}
	}

	@Override
	public void endAnimations() {
		// Iterates over copies because endAnimation removes holders from these lists.
		for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
			endAnimation(holder);
		}
		for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
			endAnimation(holder);
		}
		for (RecyclerView.ViewHolder holder : new ArrayList<>(removeAnimations)) {
			ViewCompat.animate(holder.itemView).cancel();
		}
		for (RecyclerView.ViewHolder holder : new ArrayList<>(addAnimations)) {
			ViewCompat.animate(holder.itemView).cancel();
		}
		// Dispatched unconditionally, even when the running lists still hold holders whose
		// cancelled animations have not yet ended.
		dispatchAnimationsFinished();
	}

	@Override
	public boolean isRunning() {
		return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty()
				|| !addAnimations.isEmpty() || !removeAnimations.isEmpty();
	}

	/**
	 * Resets every property a subclass may animate, so a recycled view does not keep a faded or
	 * shifted state.
	 */
	static void clear(View v) {
		v.setAlpha(1f);
		v.setScaleX(1f);
		v.setScaleY(1f);
		v.setTranslationX(0f);
		v.setTranslationY(0f);
	}

	protected class AddListener implements ViewPropertyAnimatorListener {
		private final RecyclerView.ViewHolder holder;

		public AddListener(RecyclerView.ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onAnimationStart(View view) {
			dispatchAddStarting(holder);
		}

		@Override
		public void onAnimationEnd(View view) {
			clear(view);
			dispatchAddFinished(holder);
			// Removing the holder from the running list happens before the isRunning check, so the
			// last animation to end triggers the finished dispatch.
			addAnimations.remove(holder);
			if (!isRunning()) {
				dispatchAnimationsFinished();
			}
		}

		@Override
		public void onAnimationCancel(View view) {
			// A cancel only restores the view. Any running-list bookkeeping is left to
			// onAnimationEnd.
			clear(view);
		}
	}

	protected class RemoveListener implements ViewPropertyAnimatorListener {
		private final RecyclerView.ViewHolder holder;

		public RemoveListener(RecyclerView.ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onAnimationStart(View view) {
			dispatchRemoveStarting(holder);
		}

		@Override
		public void onAnimationEnd(View view) {
			clear(view);
			dispatchRemoveFinished(holder);
			removeAnimations.remove(holder);
			if (!isRunning()) {
				dispatchAnimationsFinished();
			}
		}

		@Override
		public void onAnimationCancel(View view) {
			clear(view);
		}
	}
}
