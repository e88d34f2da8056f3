/*
 * Main-thread handler that finishes a load. On message 1 it sets the request's bitmap into its
 * view when the view still exists and the request is not cancelled; otherwise it logs the reason.
 * In either case it then removes the request from the pending list. Any other message is only
 * logged.
 */
package com.baidu.brain.image.load;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.brain.image.BrainLog;
import com.baidu.brain.image.view.holder.ViewHolder;

public final class LoadHandler extends Handler {
    final CacheLoadListener listener;

    public LoadHandler(CacheLoadListener listener, Looper looper) {
        super(looper);
        this.listener = listener;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                BrainLog.debug("CacheLoadListener", "receive image load suc msg");
                // The view is held weakly and may be gone by now; the branches after this one only
                // choose which reason to log.
                if ((this.listener.request.viewHolder.getView() != null) && (!this.listener.request.cancelled)) {
                    BrainLog.debug("CacheLoadListener", "do image load suc msg");
                    ViewHolder viewHolder = this.listener.request.viewHolder;
                    Bitmap bitmap = this.listener.request.bitmap;
                    // True for a handler built on the main looper, as CacheLoadListener builds it;
                    // the else branch only logs.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        View view = viewHolder.getView();
                        if (view != null) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        }
                    } else {
                        BrainLog.debug("ViewHolder", "setImageBitmap should be used in UI thread");
                    }
                } else if (this.listener.request.cancelled) {
                    BrainLog.debug("CacheLoadListener", "image load has cancelled when set image into view");
                } else if (this.listener.request.bitmap == null) {
                    BrainLog.debug("CacheLoadListener", "bitmap has been collected");
                } else {
                    BrainLog.debug("CacheLoadListener", "unknown error");
                }
                // Runs in every case so a finished or cancelled request does not stay in the
                // pending list.
                this.listener.releaseRequest();
                break;
            default:
                SvcFramework.getInstance().getLogService().i("brainCache", BrainLog.format("CacheLoadListener", "handle msg error"));
                break;
        }
        super.handleMessage(msg);
    }
}
