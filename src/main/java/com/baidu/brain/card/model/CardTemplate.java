/*
 * Template holding named groups of string values. getValue looks a value up by group key, then by
 * value key. It returns null when the group key is absent, maps to null, or lacks the value key,
 * and groups must not be null.
 */
package com.baidu.brain.card.model;

import java.util.Map;

public final class CardTemplate
{
  public Map groups;
  public String name;
  public String templateId;
  
  public final String getValue(String groupKey, String valueKey)
  {
    if (!this.groups.containsKey(groupKey)) {
      return null;
    }
    CardTemplateGroup group = (CardTemplateGroup)this.groups.get(groupKey);
    if (group == null) {
      return null;
    }
    if (!group.values.containsKey(valueKey)) {
      return null;
    }
    return (String)group.values.get(valueKey);
  }
}
