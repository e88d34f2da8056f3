/*
 * A card's validity window plus its priority, retry count and version.
 */
package com.baidu.brain.card.model;

import java.util.Date;

public final class CardValidity
{
  public Date endTime;
  public int priority;
  public int retries;
  public Date startTime;
  public int version;
}
