/*
 * Receives what happens to generated card views.
 */
package com.baidu.brain.viewgenerator;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.support.KeyedRecord;

/**
 * Receives what happens to generated card views.
 */
public interface CardViewListener {
	void onCardAction(CardData card, String label, String exportId);

	void onCardError(CardData card);

	void onRecord(KeyedRecord record);

	void onCardDetached(CardData card);
}
