/*
 * Singleton entry point that loads an image from a cache URI into a view. Each load first flags
 * pending requests for the same view as cancelled. It then takes a target size from the view's
 * measured size, its layout params or the ImageView maximum. Finally it queues a CacheTask whose
 * CacheLoadListener decodes and delivers the bitmap. The pendingRequests list, guarded by its own
 * monitor, is shared with CacheLoadListener and LoadHandler, which remove finished requests.
 */
package com.baidu.brain.image.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.brain.cache.RequestQueue;
import com.baidu.brain.cache.datacache.CacheTask;
import com.baidu.brain.image.BrainLog;
import com.baidu.brain.image.load.CacheLoadListener;
import com.baidu.brain.image.view.holder.ViewHolder;
import com.baidu.brain.support.ReportClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ImageLoader {
    private static volatile ImageLoader instance;
    /**
     * LoadRequest holds its listener only weakly, so this field keeps the fallback listener
     * strongly reachable.
     */
    private final EmptyListener defaultListener = new EmptyListener(this, (byte) 0);

    public final List pendingRequests = new ArrayList();

    private Context context;

    /**
     * Only the first caller's context is kept; CacheLoadListener calls this with null and relies
     * on an instance already existing.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    private ImageLoader(Context context) {
        this.context = context;
    }

    public final void load(String uri, View view, ImageLoadListener listener) {

        // A null view is logged but not rejected; with a non-empty URI the request is still
        // queued, holding a null view.
        if (view == null) {
            BrainLog.error("ImageLoader", "image view is null");
        }
        if (view != null) {
            synchronized (this.pendingRequests) {
                Iterator localIterator1 = this.pendingRequests.iterator();
                while (localIterator1.hasNext()) {
                    LoadRequest loadRequest = (LoadRequest) localIterator1.next();
                    // Compared by identity; matching requests are only flagged, and their
                    // listeners see the flag when results arrive.
                    if (view == loadRequest.viewHolder.getView()) {
                        loadRequest.cancelled = true;
                        BrainLog.debug("ImageLoader", "cancel load image for same view");
                    }
                }
            }

        }
        ViewHolder viewHolder = new ViewHolder(view);

        int width = 0;
        View widthView = viewHolder.getView();
        if (widthView != null) {
            ViewGroup.LayoutParams layoutParams = widthView.getLayoutParams();
            // -2 is WRAP_CONTENT, for which the measured width is skipped; a layout width of -2 or
            // -1 stays non-positive, so mMaxWidth is tried next.
            if ((layoutParams != null)
                    && (layoutParams.width != -2)) {
                width = widthView.getWidth();
            }
            if ((width <= 0) && (layoutParams != null)) {
                width = layoutParams.width;
            }
        }
        if (width <= 0) {
            // The cast requires the view to be an ImageView; a width still 0 after this means no
            // downsampling later.
            ImageView imageView = (ImageView) viewHolder.getView();
            if (imageView != null) {
                width = ViewHolder.readIntField(imageView, "mMaxWidth");
            }
        }

        int height = 0;
        View heightView = viewHolder.getView();
        if (heightView != null) {
            ViewGroup.LayoutParams layoutParams = heightView.getLayoutParams();
            if ((layoutParams != null)
                    && (layoutParams.height != -2)) {
                height = heightView.getHeight();
            }
            if ((height <= 0) && (layoutParams != null)) {
                height = layoutParams.height;
            }
        }
        if (height <= 0) {
            ImageView imageView = (ImageView) viewHolder.getView();
            if (imageView != null) {
                height = ViewHolder.readIntField(imageView, "mMaxHeight");
            }
        }

        ImageSize imageSize = new ImageSize(width, height);

        if (imageSize.width > 0 && imageSize.height > 0) {
            // Reports 1 when both sides are known and 0 when either is not.
            ReportClient.getInstance().reportKeyValue(924, 924009, 1);
        } else {
            ReportClient.getInstance().reportKeyValue(924, 924009, 0);
        }

        BrainLog.debug("ImageLoader", "user do not give image size");
        if (listener == null) {
            listener = this.defaultListener;

            BrainLog.debug("ImageLoader", "image listener is null, use default listener instead");
        }
        // With an empty URI nothing is queued and the view is left as it was, though earlier loads
        // for it were already cancelled.
        if (TextUtils.isEmpty(uri)) {
            BrainLog.debug("ImageLoader", "image uri is null or empty");
            viewHolder.getView();
        } else {
            LoadRequest loadRequest = new LoadRequest(uri, viewHolder, imageSize, listener);
            RequestQueue requestQueue = RequestQueue.getInstance(this.context);
            CacheTask cacheTask = new CacheTask(uri, new CacheLoadListener(loadRequest));

            requestQueue.taskQueue.enqueue(cacheTask);

            // Tracked until CacheLoadListener or LoadHandler releases it, so that a later load
            // into the same view can cancel it.
            synchronized (this.pendingRequests) {
                this.pendingRequests.add(loadRequest);
            }
        }
    }
}
