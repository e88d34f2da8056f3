/*
 * Turns ExportMetaData into a compact JSON string with short keys. It adds an ids array holding
 * one object per card type entry, made of the map key plus the main and sub type.
 */
package com.baidu.brain.card.json;

import com.baidu.brain.card.model.CardType;
import com.baidu.brain.card.model.ExportMetaData;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CardJsonSerializer
{
  public static String toJson(ExportMetaData metaData)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("oid", metaData.exportId);
      json.put("sid", metaData.sourceId);
      json.put("pro", metaData.provider);
      json.put("mc", metaData.mainCount);
      json.put("cc", metaData.cardCount);
      // Without a card type map, the ids key is left out.
      if (metaData.cardTypes != null)
      {
        JSONArray typeArray = new JSONArray();
        for (Map.Entry entry : (Set<Map.Entry>)metaData.cardTypes.entrySet())
        {
          JSONObject typeJson = new JSONObject();
          typeJson.put("id", entry.getKey());
          typeJson.put("t", ((CardType)entry.getValue()).mainType);
          typeJson.put("st", ((CardType)entry.getValue()).subType);
          typeArray.put(typeJson);
        }
        json.put("ids", typeArray);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return json.toString();
  }
}
