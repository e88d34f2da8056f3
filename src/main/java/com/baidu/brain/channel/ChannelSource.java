/*
 * Interface through which a handler obtains the sink that receives card events.
 */
package com.baidu.brain.channel;

import com.baidu.brain.card.event.CardEvent;

/**
 * Where an event handler hands a card event on.
 */
public interface ChannelSource {
	Sink getSink();

	interface Sink {
		void handle(CardEvent event);
	}
}
