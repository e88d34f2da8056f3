/*
 * No-op listener that ImageLoader uses when a caller passes none.
 */
package com.baidu.brain.image.view;

import android.view.View;

final class EmptyListener implements ImageLoadListener {
    final ImageLoader loader;

    private EmptyListener(ImageLoader loader) {this.loader = loader;}

    /**
     * The byte argument only selects this package-visible constructor; its value is ignored.
     */
    EmptyListener(ImageLoader loader, byte unused) {
        this(loader);
    }

    @Override
    public final void onLoadStart() {}

    @Override
    public final void onLoadFailed(String uri, View imageView, String reason) {}

    @Override
    public final void onLoadComplete() {}
}
