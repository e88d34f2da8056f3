/*
 * Immutable description of one export: its ids, a provider number, counts, and a map from keys to
 * CardType. toString returns the JSON built by CardJsonSerializer, so logging an instance prints
 * that JSON.
 */
package com.baidu.brain.card.model;

import com.baidu.brain.card.json.CardJsonSerializer;

import java.util.Map;

public final class ExportMetaData
{
  /**
   * The map is stored as passed, so later changes the caller makes to it show up here.
   */
  public final Map cardTypes;
  public final int cardCount;
  public final String exportId;
  public final int mainCount;
  public final int provider;
  public final String sourceId;
  
  // The trailing byte is unused; it only distinguishes this public entry point from the private constructor.
  public ExportMetaData(String exportId, String sourceId, int provider, int mainCount, int cardCount, Map cardTypes, byte marker)
  {
    this(exportId, sourceId, provider, mainCount, cardCount, cardTypes);
  }
  
  private ExportMetaData(String exportId, String sourceId, int provider, int mainCount, int cardCount, Map cardTypes)
  {
    this.exportId = exportId;
    this.sourceId = sourceId;
    this.provider = provider;
    this.mainCount = mainCount;
    this.cardCount = cardCount;
    this.cardTypes = cardTypes;
  }
  
  public final String toString()
  {
    return CardJsonSerializer.toJson(this);
  }
}
