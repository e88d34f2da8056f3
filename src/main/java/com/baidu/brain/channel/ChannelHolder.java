/*
 * getSink returns this object, so every event handed to the sink ends in handle, which only logs
 * it at debug level.
 */
package com.baidu.brain.channel;

import com.baidu.brain.card.event.CardEvent;
import com.baidu.brain.support.TagLogger;

/**
 * Channel that is its own sink: it records that a card event arrived.
 */
public final class ChannelHolder implements ChannelSource, ChannelSource.Sink {
	private static final TagLogger LOG = new TagLogger("Channel");

	@Override
	public final Sink getSink() {
		return this;
	}

	@Override
	public final void handle(CardEvent event) {
		LOG.debug("card event " + event);
	}
}
