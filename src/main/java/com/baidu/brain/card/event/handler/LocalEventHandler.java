/*
 * Local handler; all its behaviour is inherited from BaseEventHandler.
 */
package com.baidu.brain.card.event.handler;

public final class LocalEventHandler extends BaseEventHandler {
	//dummy
}
