/*
 * Abstract class with no members, so it declares no behaviour.
 */
package com.baidu.brain.viewgenerator.card;

public abstract class CardBase {
}
