/*
 * Single bus holding a local and a remote EventHandler; dispatch passes each event to the local
 * handler first, then to the remote one.
 */
package com.baidu.brain.card.event;

import com.baidu.brain.card.event.handler.EventHandler;
import com.baidu.brain.card.event.handler.LocalEventHandler;
import com.baidu.brain.card.event.handler.RemoteEventHandler;

public final class EventBus {
	
	public EventHandler localHandler;
	public EventHandler remoteHandler;
	
	/**
	 * Created when the class loads, so both handlers exist before any access.
	 */
	final public static EventBus INSTANCE = new EventBus();
	private EventBus() {
		localHandler = new LocalEventHandler();
		remoteHandler = new RemoteEventHandler();
	}
	
	final public void dispatch(CardEvent event) {
		localHandler.handle(event);
		remoteHandler.handle(event);
	}
}
