/*
 * Runs HTTP requests that arrive as BpcRequest parcels and reports their progress back to a
 * registered listener. handle decodes the payload into an HttpRequestParcel. Flag 1 queues the
 * request on the core HttpNetworkService, with a CallbackRelay attached. Flag 2 cancels a request
 * by its tag. Each lifecycle event is wrapped by wrapMessage, or built inline for progress, into a
 * copy of the originating BpcRequest whose payload is a serialized HttpMessageParcelable. attach
 * initializes the core service with the context, and release uninitializes it.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork;

import android.content.Context;
import android.os.Parcel;

import com.baidu.bair.ext.svc.httpnetwork.HttpMessage;
import com.baidu.bair.ext.svc.httpnetwork.HttpRequest;
import com.baidu.bair.ext.svc.httpnetwork.ICallBack;
import com.baidu.bair.ext.svc.httpnetwork.IProgressCallBack;
import com.baidu.bair.impl.svc.bpc.BpcController;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.RequestListener;
import com.baidu.bair.impl.svc.userknrl.httpnetwork.HttpMessageParcelable;
import com.baidu.bair.impl.svc.userknrl.httpnetwork.HttpRequestParcel;

/**
 * Runs HTTP requests that arrive as BpcRequest parcels and reports each callback
 * back to the listener as a BpcRequest whose parcel holds an HttpMessageParcelable.
 */
public final class HttpNetworkService implements BpcController {
    /**
     * Set by setListener and checked for null before every outgoing reply, so events raised while
     * no listener is set are dropped rather than queued.
     */
    RequestListener callback;

    private Context context;

    /**
     * Core engine created in the constructor; add returns a tag or null, and cancel looks requests
     * up by that tag.
     */
    private com.baidu.bair.impl.svc.knrlspace.httpnetwork.core.HttpNetworkService connections;

    @Override
    public final void setListener(RequestListener callback) {
        this.callback = callback;
    }

    /**
     * One relay is made per sent request and registered as both the completion callback and the
     * progress callback, so every event reply is a copy of that same originating BpcRequest.
     */
    private final class CallbackRelay implements ICallBack, IProgressCallBack {
        private BpcRequest request;

        public CallbackRelay(BpcRequest request) {
            this.request = request;
        }

        @Override
        public final void onCancel(HttpMessage message) {
            // 4: request cancelled
            BpcRequest response = wrapMessage(4, request, message);
            // Status 1 is set on cancel, failure, completion and cancel-result replies, but not on
            // start, progress or could-not-queue replies.
            response.status = 1;
            if (callback != null) {
                callback.onRequest(response);
            }
        }

        @Override
        public final void onStart() {
            // 3: request started
            BpcRequest response = wrapMessage(3, request, null);
            if (callback != null) {
                callback.onRequest(response);
            }
        }

        @Override
        public final void onFailure(HttpMessage message) {
            // 5: request failed
            BpcRequest response = wrapMessage(5, request, message);
            response.status = 1;
            if (callback != null) {
                callback.onRequest(response);
            }
        }

        @Override
        public final void onComplete(HttpMessage message) {
            // 6: request completed
            BpcRequest response = wrapMessage(6, request, message);
            response.status = 1;
            if (callback != null) {
                callback.onRequest(response);
            }
        }

        @Override
        public final void onProgress(long downloadLength, long downloadSpeed, long downloadTime) {
            // Progress does not use wrapMessage: the parcelable wraps no message and carries
            // length, speed and time in its startTime, endTime and timeout fields, so the receiver
            // must read them from there.
            BpcRequest response = new BpcRequest(request);
            HttpMessageParcelable m = new HttpMessageParcelable(null);
            m.startTime = downloadLength;
            m.endTime = downloadSpeed;
            m.timeout = downloadTime;
            // 7: progress update
            m.flags = 7;
            Parcel p = Parcel.obtain();
            m.writeToParcel(p, 0);
            // Rewind to the start so whoever reads the payload sees the data just written instead
            // of hitting the end of the parcel.
            p.setDataPosition(0);
            response.payload = p;
            if (callback != null) {
                callback.onRequest(response);
            }
        }
    }

    /**
     * Copies the originating request, wraps the message (null for start, cancel results and queue
     * failure), stamps the flag, and serializes it into a freshly obtained Parcel that becomes the
     * reply's payload, rewound to position 0.
     */
    static BpcRequest wrapMessage(int flags, BpcRequest request, HttpMessage response) {
        BpcRequest req = new BpcRequest(request);
        HttpMessageParcelable mParcel = new HttpMessageParcelable(response);
        mParcel.flags = flags;

        Parcel p = Parcel.obtain();
        mParcel.writeToParcel(p, 0);
        p.setDataPosition(0);
        req.payload = p;
        return req;
    }

    public HttpNetworkService() {
        connections = new com.baidu.bair.impl.svc.knrlspace.httpnetwork.core.HttpNetworkService();
    }

    @Override
    public final String handle(BpcRequest request) {
        // The request payload is read from its current position, so the sender must have rewound
        // it; the requestId is returned for every flag, and unknown flags send no reply.
        HttpRequestParcel hrequest = (HttpRequestParcel) HttpRequestParcel.CREATOR.createFromParcel(request.payload);
        HttpRequest reqhttp = hrequest.request;
        switch (hrequest.flags) {
        case 1: // send
            CallbackRelay cr = new CallbackRelay(request);
            reqhttp.setCallBack(cr);
            reqhttp.setProgressCallBack(cr);
            // A null tag means the core service did not accept the request; no relay event will
            // follow, so a flag 8 reply is sent instead.
            String tag = connections.add(reqhttp);
            if (tag == null) {
                // 8: request could not be queued
                BpcRequest response = wrapMessage(8, request, null);
                if (callback != null) {
                    callback.onRequest(response);
                }
            }
            break;
        case 2: // cancel
            // The cancel uses the tag carried in the decoded request, and the boolean result picks
            // the reply flag.
            boolean result = connections.cancel(reqhttp.getTag());

            // 1: cancel succeeded, 2: cancel failed
            BpcRequest response = wrapMessage(result ? 1 : 2, request, null);
            response.status = 1;
            if (callback != null) {
                callback.onRequest(response);
            }
            break;
        default:
            break;
        }
        return request.requestId;
    }

    @Override
    public final void attach(Context bairContext) {
        // The context is stored and handed to the core service's Init.
        context = bairContext;
        connections.Init(context);
    }

    @Override
    public final void release() {
        // Only the core service is uninitialized; the listener and context fields are kept.
        connections.UnInit();
    }
}
