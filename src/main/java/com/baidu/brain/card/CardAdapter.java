/*
 * Contract of the card library: a page id (pid) links a callback registration to the views built
 * for it.
 */
package com.baidu.brain.card;

import android.content.Context;
import android.view.View;

import com.baidu.brain.card.model.CardData;

/**
 * The card library's public calls: ask for a page's cards, build a card view, rebind it.
 */
public abstract class CardAdapter {
	public abstract void registerCallback(String pid, ExportCallback callback);

	public abstract View generateView(String pid, CardData data, ActionListener listener);

	/**
	 * Rebinds an existing view to new data; the result reports whether binding took place.
	 */
	public abstract boolean bindView(Context context, View view, CardData data, ActionListener listener);
}
