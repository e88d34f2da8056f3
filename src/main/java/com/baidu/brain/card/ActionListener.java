/*
 * Callback with no arguments, run by ViewCallback.onCardAction when a card reports an action.
 */
package com.baidu.brain.card;

public interface ActionListener {
	public void onAction();
}
