/*
 * Named group of cards, held in the cards map.
 */
package com.baidu.brain.card.model;

import java.util.Map;

public final class CardGroup
{
  public String groupId;
  public Map cards;
}
