/*
 * Process-wide entry point that fetches cards for a pid, sorts and filters them, and builds their
 * views. registerCallback stores an ExportCallback under the pid and starts a CacheQueryTask on a
 * new thread with this controller as its ResultCallback. onResult then sorts and filters the list
 * and hands it to the stored callback, removing it so each registration is answered once.
 * generateView lazily creates the shared ViewCallback and view generator, and ties each card's
 * ActionListener to that callback, which also copies it into the EventBus handlers. bindView needs
 * that setup and returns false until generateView has run.
 */
package com.baidu.brain.card;

import android.content.Context;
import android.view.View;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.ExportMetaData;
import com.baidu.brain.filter.CardComparator;
import com.baidu.brain.filter.DateTimeFilter;
import com.baidu.brain.filter.FilterChain;
import com.baidu.brain.filter.ShowTimeFilter;
import com.baidu.brain.image.BrainLog;
import com.baidu.brain.image.CacheManager;
import com.baidu.brain.image.CacheQueryTask;
import com.baidu.brain.image.ResultCallback;
import com.baidu.brain.support.TagLogger;
import com.baidu.brain.viewgenerator.CardViewGenerator;
import com.baidu.brain.viewgenerator.ViewGeneratorFactory;
import com.baidu.brain.viewgenerator.banner.BaseCardView;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class CardController extends CardAdapter implements ResultCallback {
	private final static TagLogger LOG = new TagLogger("Strategy");

	/**
	 * Pending ExportCallbacks keyed by pid; wrapped synchronized because the query for a pid runs
	 * on its own thread while callers keep registering.
	 */
	private Map listeners;
	private FilterChain dataFilter;
	
	private ViewCallback viewCallback;
	private Context context;
	private CardViewGenerator viewGenerator;

	private static volatile CardController instance;

	public static CardController getInstance(Context context) {
		if (instance == null) {
			synchronized (CardController.class) {
				if (instance == null) {
					// Keeps the application context, so the singleton does not hold on to the
					// caller's Activity.
					instance = new CardController(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public CardController(Context context) {
		listeners = Collections.synchronizedMap(new HashMap());
		dataFilter = new FilterChain();
		this.context = context;
	}
	
	@Override
	public final void registerCallback(String pid, ExportCallback callback) {
		// Stored before the query starts so the result can find it; a second registration for the
		// same pid replaces the first, whose callback then never runs.
		listeners.put(pid, callback);
		CacheManager cacheManager = CacheManager.getInstance(context);
		if (this == null) {
			BrainLog.error("CacheController", "callback can not null");
			throw new IllegalArgumentException("callback can not null");
		}
		new Thread(new CacheQueryTask(cacheManager, pid, this)).start();
	}

	
	@Override
	public final View generateView(String pid, CardData data, ActionListener listener) {
		
		BaseCardView view = null;
		if (data == null)
			return null;
		
		// Built on the first call with non-null data; later calls reuse the same callback and
		// generator.
		if (viewCallback == null) {
			LOG.info("initViewGenerator");
			viewCallback = new ViewCallback();
			viewGenerator = ViewGeneratorFactory.create(context);
			viewGenerator.isSupported(viewCallback);
		}
		
		// A null listener leaves any listener already set for this card in place.
		if (listener != null) {
			viewCallback.removeListener(data.getCardId());
			viewCallback.addListener(data.getCardId(), listener);
		}
		
		view = viewGenerator.createView(context, pid, data);
				
		return view;
	}
	
	@Override
	public final boolean bindView(Context context, View view, CardData data, ActionListener listener) {
		boolean result = false;
		
		// Without a prior generateView call nothing is bound and false is returned.
		if (viewCallback != null) {
			viewCallback.addListener(data.getCardId(), listener);
			CardViewGenerator gen = ViewGeneratorFactory.create(context);
			result = gen.bindView((BaseCardView) view, data);
		}

		return result;
	}

	
	@Override
	public final void onResult (ExportMetaData exportData, List cards) {

		if (exportData == null) {
			LOG.error("exportData Error");
			return;
		}
		
		// Results for pids that were never registered, or were already answered, are dropped here.
		if (!listeners.containsKey(exportData.exportId)) {
			LOG.error("not required pid comes.");
			return;
		}
		
		if (cards != null) {
			LOG.debug("before filter, has " + cards.size() + " card(s).");
			FilterChain chain = dataFilter;
			// the filter list is built lazily on first use
			if (chain.filters == null) {
				synchronized (chain.lock) {
					if (chain.filters == null) {
						chain.filters = new LinkedList();
						chain.filters.add(new ShowTimeFilter(chain.records));
						chain.filters.add(new DateTimeFilter());
					}
				}
			}
			// Sorting happens in place, so cards must be a modifiable list; the same list object
			// is passed to the callback below.
			Collections.sort(cards, new CardComparator(chain));
			chain.apply(cards);
			LOG.debug("after filter, has " + cards.size() + " card(s).");
		}
		
		// Removing the entry means a later result for this pid fails the containsKey check above.
		ExportCallback exportCallback = (ExportCallback) listeners.remove(exportData.exportId);
		
		if (exportCallback == null)
			LOG.error("wtf");
		else
			exportCallback.onExport(exportData, cards);
	}
}
