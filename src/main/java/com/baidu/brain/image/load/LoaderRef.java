/*
 * Holds a reference to a CacheManager; nothing here reads it.
 */
package com.baidu.brain.image.load;

import com.baidu.brain.image.CacheManager;

public final class LoaderRef {

    private CacheManager loader;

    public LoaderRef(CacheManager loader) {
        this.loader = loader;
    }

}
