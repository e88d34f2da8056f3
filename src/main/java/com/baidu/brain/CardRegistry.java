/*
 * Holds a card list and a Marker callback that refers back to this registry.
 */
package com.baidu.brain;

import com.baidu.brain.base.Marker;

import java.util.ArrayList;
import java.util.List;

public final class CardRegistry {

  private Marker callback = new CardRegistryCallback(this);

  private List cards = new ArrayList();
}
