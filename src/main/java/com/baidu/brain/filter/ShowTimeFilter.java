/*
 * Limits how many times a card may be shown, using a show-count map passed in.
 */
package com.baidu.brain.filter;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.CardValidity;

import java.util.Map;

/**
 * Drops a card already shown as many times as its validity allows (retries; 0 means no limit).
 */
public final class ShowTimeFilter implements CardFilter {
	/**
	 * The map is locked on its own monitor, the same way CardComparator locks FilterChain.records;
	 * counting only matches across them if both are the same object.
	 */
	private final Map records;

	public ShowTimeFilter(Map records) {
		this.records = records;
	}

	@Override
	public final boolean accept(CardData card) {
		CardValidity validity = card.getValidity();
		// A retries value of 0 or below lifts the limit.
		if (validity == null || validity.retries <= 0) {
			return true;
		}
		Integer shown;
		synchronized (records) {
			shown = (Integer) records.get(card.getCardId());
		}
		// Example: with retries 3, a card shown 2 times passes and one shown 3 times is dropped.
		return shown == null || shown < validity.retries;
	}
}
