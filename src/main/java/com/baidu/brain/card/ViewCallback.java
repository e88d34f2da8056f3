/*
 * Keeps one ActionListener per card id and reacts to card view events: an action dispatches a
 * CardEvent on EventBus and then runs the card's listener, and an error drops the listener. Every
 * add or remove is mirrored into both EventBus handlers.
 */
package com.baidu.brain.card;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.event.CardEvent;
import com.baidu.brain.card.event.EventBus;
import com.baidu.brain.support.KeyedRecord;
import com.baidu.brain.support.TagLogger;
import com.baidu.brain.viewgenerator.CardViewListener;

import java.util.HashMap;
import java.util.Map;

public final class ViewCallback implements CardViewListener {

	private Map listeners;
	private TagLogger logger;

	public ViewCallback() {
		listeners = new HashMap(); 
		logger = new TagLogger("ViewCallback");
	}
	
	public final void addListener(String cardId, ActionListener listener) {
		// An existing listener for the card is logged and removed first, so the handlers are
		// cleared before the new one goes in.
		if (listeners.containsKey(cardId)) {
			SvcFramework.getInstance().getLogService().w(logger.tag,
					"card" + cardId + " listen already exist,will be update");
			removeListener(cardId);
		}
		
		listeners.put(cardId, listener);

		EventBus bus = EventBus.INSTANCE;
		bus.localHandler.addListener(cardId, listener);
		bus.remoteHandler.addListener(cardId, listener);
	}

	public final boolean removeListener(String cardId) {
		EventBus bus = EventBus.INSTANCE;
		bus.localHandler.removeListener(cardId);
		bus.remoteHandler.removeListener(cardId);
		
		if (listeners.containsKey(cardId)) {
			listeners.remove(cardId);
			return true;
		}
		return false;
	}

	@Override
	public final void onCardAction(CardData card, String attributekey, String type) {
		logger.debug(card.getCardId() + "clicked, actionid=" + attributekey);
		// CardEvent reads the card group for this key in its constructor, so an event is only
		// built when the group exists; the listener below still runs either way.
		if (card.getCardGroup(attributekey) != null) {
			EventBus.INSTANCE.dispatch(new CardEvent(type, attributekey, card));
		}
		
		// A missing listener is logged rather than thrown, as when bindView registered a null
		// listener for this card.
		ActionListener listener = (ActionListener) listeners.get(card.getCardId());
		if (listener != null)
			listener.onAction();
		else
			logger.error("action Listener is null, cardID =" + card.getCardId());
	}

	@Override
	public final void onCardError(CardData card) {
		// After an error the card loses its listener everywhere, so later actions on it only
		// dispatch and log.
		removeListener(card.getCardId());
	}

	@Override
	public final void onCardDetached(CardData card) {
		// The listener stays: a detached view may be attached and clicked again.
		logger.debug(card + " detached");
	}

	@Override
	public final void onRecord(KeyedRecord event) {
		// Records that are not CardEvents are ignored.
		if (event instanceof CardEvent)
			EventBus.INSTANCE.dispatch((CardEvent)event);
	}
}
