/*
 * Supplies the card data for a card id; CardManager picks one per card type.
 */
package com.baidu.brain.card2;

import com.baidu.brain.card.model.CardData;

public abstract interface CardProvider
{
  public abstract CardData getCardData(String cardId);
}
