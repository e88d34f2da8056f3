/*
 * Shared handler logic: events go to the sink of a ChannelHolder, and listeners are kept in a
 * per-handler map keyed by card id.
 */
package com.baidu.brain.card.event.handler;

import com.baidu.brain.card.ActionListener;
import com.baidu.brain.card.event.CardEvent;
import com.baidu.brain.channel.ChannelHolder;
import com.baidu.brain.channel.ChannelSource;

import java.util.HashMap;
import java.util.Map;

public class BaseEventHandler implements EventHandler {

	protected ChannelSource cache;
	protected Map listeners;

	public BaseEventHandler() {
		cache = new ChannelHolder();
		listeners = new HashMap();
	}

	@Override
	final public void handle(CardEvent event) {
		cache.getSink().handle(event);
	}

	@Override
	final public void addListener(String cardId, ActionListener listener) {
		// Null listeners are skipped, so the card keeps whatever listener it already had.
		if (listener != null)
			listeners.put(cardId, listener);
	}

	@Override
	final public void removeListener(String cardId) {
		listeners.remove(cardId);
	}
}
