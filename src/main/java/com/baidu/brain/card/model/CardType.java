/*
 * Pair of main and sub type strings for a card.
 */
package com.baidu.brain.card.model;

public final class CardType
{
  public String mainType;
  public String subType;
}
