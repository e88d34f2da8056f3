/*
 * State for one image load, shared across threads: the URI, a weakly held view and listener, the
 * target size, the decoded bitmap, and the cancelled and message-sent flags.
 */
package com.baidu.brain.image.view;

import android.graphics.Bitmap;

import com.baidu.brain.image.view.holder.ViewHolder;

import java.lang.ref.WeakReference;

public final class LoadRequest {
    public String uri;
    public ViewHolder viewHolder;
    public Bitmap bitmap;
    public ImageSize size;
    private WeakReference listenerRef;
    public boolean cancelled;
    public boolean messageSent;

    public LoadRequest(String uri, ViewHolder viewHolder, ImageSize size, ImageLoadListener listener) {
        this.uri = uri;
        this.viewHolder = viewHolder;
        this.size = size;
        this.listenerRef = new WeakReference(listener);
        this.cancelled = false;
        this.messageSent = false;
    }

    /**
     * Returns null once the listener has been garbage collected, so callers check for that.
     */
    public final ImageLoadListener getListener() {
        return this.listenerRef != null ? (ImageLoadListener) this.listenerRef.get() : null;
    }
}
