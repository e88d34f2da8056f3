/*
 * Contract for a handler that tracks listeners by card id and receives dispatched CardEvents.
 */
package com.baidu.brain.card.event.handler;

import com.baidu.brain.card.ActionListener;
import com.baidu.brain.card.event.CardEvent;

public interface EventHandler {
	public void addListener(String cardId, ActionListener listener);
	public void removeListener(String cardId);
	public void handle(CardEvent event);
}
