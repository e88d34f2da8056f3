/*
 * Group of a template's string values, starting with an empty map.
 */
package com.baidu.brain.card.model;

import java.util.HashMap;
import java.util.Map;

public final class CardTemplateGroup
{
  public Map values;
  
  public CardTemplateGroup()
  {
    this.values = new HashMap();
  }
}
