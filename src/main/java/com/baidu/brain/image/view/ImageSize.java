/*
 * Immutable width and height in pixels; CacheLoadListener treats a side of 0 or less as unknown.
 */
package com.baidu.brain.image.view;

public final class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;

    }
}
