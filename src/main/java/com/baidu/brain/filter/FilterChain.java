/*
 * Holds the filter list and the shared show-count map. apply tests each card against the filters
 * in order, and CardComparator and ShowTimeFilter read the counts under the map's own monitor.
 */
package com.baidu.brain.filter;

import com.baidu.brain.card.model.CardData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Filters run over a card list; the list of filters is built by its user on first use.
 */
public final class FilterChain {
	/**
	 * CardFilter elements; null until the user fills it (under lock).
	 */
	public List filters;

	/**
	 * Monitor for filling filters; apply itself does not take it.
	 */
	public final Object lock = new Object();

	/**
	 * Card id to the number of times the card was shown.
	 */
	public final Map records = new HashMap();

	/**
	 * Removes in place every card some filter rejects.
	 */
	public final void apply(List cards) {
		// Until filters is set, apply changes nothing; an empty filter list keeps every card.
		if (filters == null) {
			return;
		}
		// Removal goes through the iterator, so cards must be a list whose iterator supports
		// remove.
		Iterator iterator = cards.iterator();
		while (iterator.hasNext()) {
			CardData card = (CardData) iterator.next();
			for (Object filter : filters) {
				if (!((CardFilter) filter).accept(card)) {
					iterator.remove();
					// The first rejecting filter ends the checks for that card.
					break;
				}
			}
		}
	}
}
