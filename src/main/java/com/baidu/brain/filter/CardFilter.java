/*
 * A single accept-or-drop rule used by FilterChain.
 */
package com.baidu.brain.filter;

import com.baidu.brain.card.model.CardData;

/**
 * One rule of the filter chain: false drops the card.
 */
public interface CardFilter {
	boolean accept(CardData card);
}
