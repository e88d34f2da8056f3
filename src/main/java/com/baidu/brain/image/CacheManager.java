/*
 * Process-wide singleton holding the Android context that CacheQueryTask reads to reach
 * CardManager, plus a LoaderRef that points back at it.
 */
package com.baidu.brain.image;

import android.content.Context;

import com.baidu.brain.image.load.LoaderRef;

public final class CacheManager {

    private static volatile CacheManager instance;
    Context context;
    private LoaderRef loaderRef;

    /**
     * Double-checked locking on the volatile field; only the context passed on the first call is
     * kept, and later arguments are ignored.
     */
    public static CacheManager getInstance(Context context) {

        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }

        return instance;
    }

    private CacheManager(Context context) {
        this.context = context;
        this.loaderRef = new LoaderRef(this);
    }

}
