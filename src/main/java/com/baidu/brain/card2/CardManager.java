/*
 * Keeps one process-wide registry of export metadata and card providers, and assembles the cards
 * of an export. getCardMetaData reads an export's ExportMetaData under lock. Then, outside the
 * lock, it routes each card type to a provider by main and sub type and collects the CardData each
 * provider returns. getExportMetaData is the plain lookup in the same map.
 */
package com.baidu.brain.card2;

import android.content.Context;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.CardType;
import com.baidu.brain.card.model.ExportMetaData;
import com.baidu.brain.support.ReportClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class CardManager
{
  private static volatile CardManager instance;
  private AtomicBoolean exportLoaded = new AtomicBoolean(false);
  /**
   * Guards exportMetaData; both lookups take it, but provider calls run after it is released.
   */
  private Object lock = new Object();
  private AtomicBoolean updating = new AtomicBoolean(false);
  
  private AtomicBoolean enabled = new AtomicBoolean(true);
  
  private String sourceTag = "";
  
  private Map exportMetaData = new HashMap();
  
  private Context appContext;
  
  private Map providers = new HashMap();
  
  private CardManager(Context context)
  {
    // Stores the application context rather than the caller's, so the long-lived singleton does
    // not keep, for instance, an Activity alive.
    this.appContext = context.getApplicationContext();
  }
  
  public static CardManager getInstance(Context context)
  {
    // Double-checked locking over the volatile field builds the instance once; the context passed
    // on later calls is ignored.
    if (instance == null) {
      synchronized (CardManager.class)
      {
        if (instance == null) {
          instance = new CardManager(context);
        }
      }
    }
    return instance;
  }
  
  public final List getCardMetaData(String exportId)
  {
    CardLog.logInfo("get card time: getCardMetaData enter...");
    ExportMetaData metaData;
    synchronized (this.lock)
    {
      // Returns null rather than an empty list when the export is unknown; a key mapped to null
      // passes this check and is caught below.
      if (!this.exportMetaData.containsKey(exportId))
      {
        String message = "mExportMetaData not contain exportId = " + exportId + " exportmetadata size:" + this.exportMetaData.size();
        CardLog.logError(message);
        ReportClient.getInstance().reportStringEvent(924007, message);
        return null;
      }
      metaData = (ExportMetaData)this.exportMetaData.get(exportId);
    }
    if (metaData == null)
    {
      String message = "exportMetaData == null exportId = " + exportId + " exportmetadata size:" + this.exportMetaData.size();
      CardLog.logError(message);
      ReportClient.getInstance().reportStringEvent(924007, message);
      return null;
    }
    List cards = new ArrayList();
    if (metaData.cardTypes != null)
    {
      for (Map.Entry entry : (Set<Map.Entry>)metaData.cardTypes.entrySet())
      {
        CardType cardType = (CardType)entry.getValue();
        CardProvider provider;
        // Example: main type b with sub type wu goes to the webunion provider; any other main
        // type, or b with any other sub type, goes to independent.
        if (cardType.mainType.equals("b"))
        {
          if (cardType.subType.equals("mb")) {
            provider = (CardProvider)this.providers.get("mobula");
          } else if (cardType.subType.equals("wu")) {
            provider = (CardProvider)this.providers.get("webunion");
          } else {
            provider = (CardProvider)this.providers.get("independent");
          }
        }
        else {
          provider = (CardProvider)this.providers.get("independent");
        }
        // A card whose provider is not registered is skipped, so the list can be shorter than
        // cardTypes or even empty.
        if (provider == null)
        {
          CardLog.logError("provider is null : main type:" + cardType.mainType + "sub type:" + cardType.subType);
          continue;
        }
        CardLog.logInfo("get card time: provider begin...");
        // The map key, not the CardType, is the id handed to the provider.
        CardData cardData = provider.getCardData((String)entry.getKey());
        CardLog.logInfo("get card time: provider end...");
        if (cardData != null) {
          cards.add(cardData);
        } else {
          CardLog.logError("card provider controller cardMetaData is null");
        }
      }
    }
    return cards;
  }
  
  public final ExportMetaData getExportMetaData(String exportId)
  {
    Object metaData;
    synchronized (this.lock)
    {
      metaData = this.exportMetaData.get(exportId);
    }
    if (metaData == null)
    {
      CardLog.logError("mExportMetaData is not contains exportId = " + exportId);
      return null;
    }
    return (ExportMetaData)metaData;
  }
}
