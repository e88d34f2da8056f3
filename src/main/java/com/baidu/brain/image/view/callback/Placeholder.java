/*
 * Empty class with no fields or methods.
 */
package com.baidu.brain.image.view.callback;

public final class Placeholder {
}
