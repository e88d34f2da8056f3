/*
 * Marker implementation that only keeps a reference to the CardRegistry it was given.
 */
package com.baidu.brain;

import com.baidu.brain.base.Marker;

final class CardRegistryCallback implements Marker {

  final CardRegistry registry;

  CardRegistryCallback(CardRegistry registry) {
    this.registry = registry;
  }
}
