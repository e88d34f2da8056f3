/*
 * Plain record of a card's title, url, size, level and parameters.
 */
package com.baidu.brain.card.model;

import java.util.Map;

public final class CardRecord
{
  public int height;
  public int level;
  public Map params;
  public String title;
  public String url;
  public int width;
}
