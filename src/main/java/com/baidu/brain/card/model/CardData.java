/*
 * Base holder for one card's identity, type, template, attribute groups, extras and validity.
 * Subclasses fill the protected fields, and callers read them through the final getters.
 */
package com.baidu.brain.card.model;

import java.util.Map;

public abstract class CardData
{
  /**
   * Values are read as CardGroup by getCardGroup.
   */
  protected Map attributes;
  protected String cardId;
  protected String cardName;
  protected Map extras;
  protected String mainType;
  protected String subType;
  protected String templateId;
  protected CardValidity validity;
  
  public final Map getAttributes()
  {
    return this.attributes;
  }
  
  /**
   * Returns null when there are no attributes or the key is absent; a value that is not a
   * CardGroup throws ClassCastException.
   */
  public final CardGroup getCardGroup(String groupKey)
  {
    return this.attributes == null ? null : (CardGroup)this.attributes.get(groupKey);
  }
  
  public final String getCardId()
  {
    return this.cardId;
  }
  
  public final Map getExtras()
  {
    return this.extras;
  }
  
  public final String getMainType()
  {
    return this.mainType;
  }
  
  public final String getSubType()
  {
    return this.subType;
  }
  
  public final String getTemplateId()
  {
    return this.templateId;
  }
  
  public final CardValidity getValidity()
  {
    return this.validity;
  }
  
  /**
   * Builds a one-line summary for logs; cardName appears only here, since it has no getter.
   */
  public String toString()
  {
    StringBuilder builder = new StringBuilder("CardData{ ");
    builder.append(" cardId= ");
    builder.append(this.cardId);
    builder.append(",templateID= ");
    builder.append(this.templateId);
    builder.append(",mainTyp= ");
    builder.append(this.mainType);
    builder.append(",subType= ");
    builder.append(this.subType);
    builder.append(", cardName= ");
    builder.append(this.cardName);
    builder.append(", cardMainType = ");
    builder.append(this.mainType);
    builder.append(", SubType= ");
    builder.append(this.subType);
    builder.append(", templateID= ");
    builder.append(this.templateId);
    builder.append("}");
    return builder.toString();
  }
}
