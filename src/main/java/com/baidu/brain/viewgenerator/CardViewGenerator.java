/*
 * Builds views from card data, rebinds them, and takes listeners registered through isSupported.
 */
package com.baidu.brain.viewgenerator;

import android.content.Context;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.viewgenerator.banner.BaseCardView;

/**
 * Builds card views from card data and hands their actions to registered listeners.
 */
public interface CardViewGenerator {
	/**
	 * exportId marks where the view is placed; it is passed back in CardViewListener.onCardAction.
	 */
	BaseCardView createView(Context ctx, String exportId, CardData cardData);

	boolean bindView(BaseCardView view, CardData cardData);

	/**
	 * Registers the listener (held weakly); false only for a null listener.
	 */
	boolean isSupported(CardViewListener listener);
}
