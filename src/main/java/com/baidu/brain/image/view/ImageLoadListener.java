/*
 * Callbacks for a load's start, its failure with view and reason, and its completion.
 */
package com.baidu.brain.image.view;

import android.view.View;

public abstract interface ImageLoadListener {
    public abstract void onLoadStart();

    public abstract void onLoadFailed(String uri, View view, String message);

    public abstract void onLoadComplete();
}
