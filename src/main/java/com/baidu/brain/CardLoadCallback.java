/*
 * Adapts ExportCallback results to a CardListener. onExport wraps each list element, which must be
 * a CardData, as a CardItem tied to the request, then passes the list and the request's export ID
 * to the listener. A null list is reported as null cards, and an empty list as an empty one.
 */
package com.baidu.brain;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.ExportMetaData;
import com.baidu.brain.card.ExportCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CardLoadCallback implements ExportCallback {
  final CardListener listener;

  final BrainManager manager;

  public CardLoadCallback(BrainManager manager, CardListener listener) {
    super();
    this.manager = manager;
    this.listener = listener;
  }

  @Override
  public final void onExport(ExportMetaData request, List list) {
    List<CardItem> cards = new ArrayList<>();
    if (null == list) {
      // 申请卡片失败
      listener.onCardsLoaded(request.exportId, null);
      return;
    }
    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      Object card = iterator.next();
      cards.add(new CardItem(request,(CardData) card));
    }
    listener.onCardsLoaded(request.exportId, cards);
  }
}
