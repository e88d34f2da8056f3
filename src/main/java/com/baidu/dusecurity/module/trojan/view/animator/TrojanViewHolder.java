package com.baidu.dusecurity.module.trojan.view.animator;

import android.support.v7.widget.RecyclerView;

/**
 * Subclasses supply the in and out animations; the static state hooks do nothing.
 */
public abstract class TrojanViewHolder extends RecyclerView.ViewHolder {
	public abstract void onAnimateIn();

	public abstract void onAnimateOut();

	protected TrojanViewHolder() {
		// The holder is given a null item view.
		super(null);
	}

	public static void onExitState() {
	}

	public static void onEnterState() {

	}
}
