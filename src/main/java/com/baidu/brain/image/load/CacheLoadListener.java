/*
 * Receives the cache result for one image load request and decodes the bytes into a bitmap on the
 * calling thread. It reads the bounds first, picks a downsample factor against the request's
 * target size, then decodes for real. A main-looper LoadHandler puts the bitmap into the view.
 * Listener callbacks, timing reports and removal from ImageLoader's pending list happen here. The
 * cancelled flag, set by ImageLoader when a newer load targets the same view, is checked before
 * and after decoding.
 */
package com.baidu.brain.image.load;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.baidu.brain.cache.CacheCallback;
import com.baidu.brain.image.BrainLog;
import com.baidu.brain.image.view.ImageLoadListener;
import com.baidu.brain.image.view.ImageLoader;
import com.baidu.brain.image.view.ImageSize;
import com.baidu.brain.image.view.LoadRequest;
import com.baidu.brain.image.view.callback.Placeholder;
import com.baidu.brain.support.ReportClient;

import java.io.ByteArrayInputStream;

public final class CacheLoadListener implements CacheCallback{

    LoadRequest request;
    private LoadHandler handler;
    private long startTime;
    private long endTime;


    public CacheLoadListener(LoadRequest loadRequest) {

        this.request = loadRequest;
        // Bound to the main looper so the bitmap is set into the view on the UI thread, whatever
        // thread delivers onResult.
        this.handler = new LoadHandler(this, Looper.getMainLooper());

    }

    @Override
    public final void onReady() {
        if (!this.request.cancelled) {
            this.startTime = System.currentTimeMillis();
            if ((this.request != null) && (this.request.getListener() != null)) {
                ImageLoadListener listener = this.request.getListener();
                this.request.viewHolder.getView();
                listener.onLoadStart();
            }
        }
    }

    @Override
    public final void onResult(int statusCode, byte[] data) {

        if (!this.request.cancelled) {
            if (statusCode == 0) {

                Placeholder placeholder = new Placeholder();
                ImageSize imageSize = this.request.size;
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only the dimensions; BitmapFactory leaves outWidth and
                // outHeight at -1 when the bytes cannot be parsed, and then opts is dropped so the
                // second decode uses default options.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(byteArrayInputStream, null, opts);
                if ((opts.outHeight == -1) || (opts.outWidth == -1)) {
                    opts = null;
                } else {

                    ImageSize decodedSize = new ImageSize(opts.outWidth, opts.outHeight);
                    int imageWidth = decodedSize.width;
                    int imageHeight = decodedSize.height;
                    int targetWidth = imageSize.width;
                    int targetHeight = imageSize.height;
                    // A factor of 1 means full size; otherwise it is the smaller of the two
                    // integer ratios, e.g. a 1000x800 image for a 300x200 target gives min(3, 4) =
                    // 3. A target side of zero or less keeps 1.
                    int i = 1;

                    // Downsample only when the image exceeds the target size in both dimensions
                    if ((imageHeight > 0) && (imageWidth > 0) && (targetWidth > 0) && (targetHeight > 0)) {
                        if ((imageHeight > targetHeight) && (imageWidth > targetWidth)) {
                            i = Math.min(imageWidth / targetWidth, imageHeight / targetHeight);
                        }
                    }
                    opts.inSampleSize = i;
                    // Reports 1 when downsampling was applied and 0 otherwise.
                    ReportClient.getInstance().reportKeyValue(924, 924010, opts.inSampleSize > 1 ? 1 : 0);
                    opts.inJustDecodeBounds = false;
                    opts.inDither = true;
                    opts.inMutable = true;
                    opts.inPreferredConfig = null;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);


                this.request.bitmap = bitmap;

                // ImageLoader may cancel the request from another thread while decoding runs; then
                // the bitmap is not delivered and the request only leaves the pending list.
                if (this.request.cancelled) {
                    releaseRequest();
                } else {
                    if (this.request.bitmap != null) {
                        if (!this.request.messageSent) {
                            BrainLog.debug("CacheLoadListener", "send image load suc msg");
                            this.handler.sendEmptyMessage(1);
                        }
                        if ((!this.request.cancelled) && (this.request != null)) {
                            if (this.request.getListener() != null) {
                                BrainLog.debug("CacheLoadListener", "image load end by completed");
                                ImageLoadListener listener = this.request.getListener();
                                this.request.viewHolder.getView();
                                // Completion is reported on this thread, so it can run before the
                                // main thread has set the bitmap into the view.
                                listener.onLoadComplete();
                            }
                            // LoadHandler also calls releaseRequest; the contains check makes the
                            // second removal a no-op.
                            releaseRequest();
                        }
                    } else {
                        onLoadError("decode image error");
                    }
                }
            } else {
                onLoadError("load image error:" + statusCode);
            }
        } else {
            BrainLog.debug("CacheLoadListener", "image load has cancelled when load end from cache");
            releaseRequest();
        }
        this.endTime = System.currentTimeMillis();
        ReportClient.getInstance().reportKeyValue(924, 924011, (int) (this.endTime - this.startTime));
    }

    /**
     * Notifies the listener if it is still reachable, then releases the request; a
     * garbage-collected listener only skips the notification.
     */
    private void onLoadError(String failReason) {
        if (this.request != null) {
            if (this.request.getListener() != null) {
                BrainLog.debug("CacheLoadListener", "image load end by fail" + failReason);
                this.request.getListener().onLoadFailed(this.request.uri, this.request.viewHolder.getView(), failReason);
            }
            releaseRequest();
        }
    }

    /**
     * Passes a null context, so it depends on ImageLoader's singleton already existing; it locks
     * the same list monitor that ImageLoader.load uses.
     */
    final void releaseRequest() {
        ImageLoader imageLoader = ImageLoader.getInstance(null);
        LoadRequest loadRequest = this.request;
        synchronized (imageLoader.pendingRequests) {
            if (imageLoader.pendingRequests.contains(loadRequest)) {
                imageLoader.pendingRequests.remove(loadRequest);
                BrainLog.debug("ImageLoader", "remove image info");
            }
        }
    }
}
