/*
 * Bundles the export request and raw card behind one loaded card. Its display fields are derived
 * once, by building a CardMetaData from the raw card; toString shows the raw card.
 */
package com.baidu.brain;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.ExportMetaData;

public final class CardItem {
  public final ExportMetaData request ;//原始请求包

  public final CardData rawCard;// 原始卡片

  public final CardMetaData metaData;// 卡片展示参数

  public CardItem(ExportMetaData request,CardData rawCard) {
    this.request = request;
    this.rawCard = rawCard;
    this.metaData = new CardMetaData(rawCard);
  }

  @Override
  public String toString() {
    return this.rawCard.toString();
  }
}
