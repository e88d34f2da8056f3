/*
 * Abstract RecyclerView holder whose subclasses must supply onAnimateIn and onAnimateOut; the two
 * static state hooks are empty.
 */
package com.baidu.dusecurity.module.trojan.view.animator;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class TrojanViewHolder extends RecyclerView.ViewHolder {
	public abstract void onAnimateIn();

	public abstract void onAnimateOut();

	protected TrojanViewHolder(View itemView) {
		// RecyclerView refuses a holder without an item view.
		super(itemView);
	}

	public static void onExitState() {
	}

	public static void onEnterState() {

	}
}
