/*
 * Empty marker interface that declares no methods or constants.
 */
package com.baidu.brain.base;

public abstract interface Marker {

}
