/*
 * Checks each card against its validity window. A card with no validity always passes.
 */
package com.baidu.brain.filter;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.CardValidity;

import java.util.Date;

/**
 * Drops a card outside its validity period (a missing start or end leaves that side open).
 */
public final class DateTimeFilter implements CardFilter {
	@Override
	public final boolean accept(CardData card) {
		CardValidity validity = card.getValidity();
		if (validity == null) {
			return true;
		}
		Date now = new Date();
		if (validity.startTime != null && now.before(validity.startTime)) {
			return false;
		}
		// Both bounds are inclusive: a card is kept at the exact start and end instants and
		// dropped one millisecond past the end.
		return validity.endTime == null || !now.after(validity.endTime);
	}
}
