/*
 * Orders cards by priority first and then by how many times each was shown. Show counts are read
 * from the FilterChain's records map under that map's monitor.
 */
package com.baidu.brain.filter;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.CardValidity;

import java.util.Comparator;

/**
 * Orders cards by validity priority, highest first; at equal priority the card shown less often
 * comes first.
 */
public final class CardComparator implements Comparator {
	private final FilterChain chain;

	public CardComparator(FilterChain chain) {
		this.chain = chain;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		int p1 = priority((CardData) o1);
		int p2 = priority((CardData) o2);
		if (p1 != p2) {
			// A higher priority sorts earlier. Example: priorities 5 and 3 give -1, so the first
			// card leads.
			return p1 > p2 ? -1 : 1;
		}
		// Ascending by show count. Example: counts 2 and 0 give 2, so the second card comes first.
		return shown((CardData) o1) - shown((CardData) o2);
	}

	private static int priority(CardData card) {
		CardValidity validity = card.getValidity();
		// A card with no validity ranks as priority 0.
		return validity == null ? 0 : validity.priority;
	}

	private int shown(CardData card) {
		synchronized (chain.records) {
			Integer count = (Integer) chain.records.get(card.getCardId());
			return count == null ? 0 : count;
		}
	}
}
