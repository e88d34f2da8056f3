/*
 * Implements the HTTP network service by turning each HttpRequest into a parcel and scheduling it
 * as a BpcRequest with handler id 1 on the framework's bpc service. add and addWithFileCache write
 * the request with flag 1 and return its tag as the request id. cancel writes a request that
 * carries only the tag, with flag 2. Results come back later through RequestCallback, which
 * unparcels an HttpMessageParcelable from the returned payload and maps its flag onto the
 * request's ICallBack and progress callback. getInstance hands out one shared instance, and Init
 * and UnInit do no work.
 */
package com.baidu.bair.impl.svc.httpnetwork;

import android.content.Context;
import android.os.Parcel;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.httpnetwork.HttpMessage;
import com.baidu.bair.ext.svc.httpnetwork.HttpRequest;
import com.baidu.bair.ext.svc.httpnetwork.IHttpNetworkSvc;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.RequestListener;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;
import com.baidu.bair.impl.svc.userknrl.httpnetwork.HttpMessageParcelable;
import com.baidu.bair.impl.svc.userknrl.httpnetwork.HttpRequestParcel;

/**
 * 
 * HTTP NETWORK服务接口实现
 * 
 */
public class HttpNetworkImpl implements IHttpNetworkSvc {
    private static HttpNetworkImpl instance = null;

    private HttpNetworkImpl() {

    }

    /**
     * Creates the single instance lazily with a check, a class lock and a second check, so
     * concurrent first callers get the same object.
     */
    public static HttpNetworkImpl getInstance() {
        if (instance == null) {
            synchronized (HttpNetworkImpl.class) {
                if (instance == null) {
                    instance = new HttpNetworkImpl();
                    return instance;
                }
                else
                    return instance;
            }
        }
        else
            return instance;
    }

    @Override
    public int Init(Context ctxt) {
        return 0;
    }

    @Override
    public void UnInit() {
    }

    @Override
    public String add(final HttpRequest req) {
        // Flag 1 marks this parcel as an add; cancel sends the same parcel type with flag 2.
        final HttpRequestParcel reqP = new HttpRequestParcel(req);
        reqP.flags = 1;
        final BpcRequest br = new BpcRequest();
        br.listener = new RequestCallback(req);
        final Parcel p = Parcel.obtain();
        final int initPos = 0;
        reqP.writeToParcel(p, initPos);
        // Writing leaves the parcel position at the end, so it is rewound to let the handler read
        // the request from its first field.
        p.setDataPosition(initPos);
        br.payload = p;
        // The request's own tag is the id returned to callers and the value later passed to
        // cancel.
        br.requestId = req.getTag();
        // Only a positive forced timeout becomes the ttl; zero or a negative value leaves the
        // BpcRequest default.
        if (req.getForceTimeout() > 0) {
            br.ttl = req.getForceTimeout();
        }
        
        br.handlerId = 1;
        SvcFrameworkImpl.SvcFrameworkHolder.getInstance().bpcService.schedule(br);
        return br.requestId;
    }

    /**
     * Routes bpc completions back to the caller's HttpRequest callbacks, keeping the request so
     * each generated message can carry its tag.
     */
    private final class RequestCallback implements RequestListener {
        private HttpRequest request;

        public RequestCallback(final HttpRequest httpReq) {
            request = httpReq;
        }

        @Override
        public final void onRequest(final BpcRequest httpBrequest) {
            switch (httpBrequest.status) {
            // Status 3 is reported without reading the payload, as a failure with what 128, which
            // ResponseCallback maps to result code 1.
            case 3:
                if (request.getCallBack() != null) {
                    final HttpMessage msg = new HttpMessage();
                    msg.taskTag = request.getTag();
                    msg.what = 128;
                    msg.message = "this request is out of date";
                    request.getCallBack().onFailure(msg);
                }

                break;

            default:
                // For every status other than 3, the payload is read before any callback is
                // checked.
                final HttpMessageParcelable api = (HttpMessageParcelable) HttpMessageParcelable.CREATOR
                        .createFromParcel(httpBrequest.payload);

                if (request.getCallBack() != null) {
                    switch (api.flags) {
                    case 3:
                        request.getCallBack().onStart();
                        break;
                    case 4:
                        request.getCallBack().onCancel(api.message);
                        break;
                    case 5:
                        request.getCallBack().onFailure(api.message);
                        break;
                    case 6:
                        request.getCallBack().onComplete(api.message);
                        break;
                    // Flag 8 becomes a failure with what 256, which falls into ResponseCallback's
                    // default result code 5.
                    case 8: {
                        final HttpMessage msg = new HttpMessage();
                        msg.taskTag = request.getTag();
                        msg.what = 256;
                        msg.message = "add request failed";
                        request.getCallBack().onFailure(msg);
                        break;
                    }
                    default:
                        break;
                    }
                }

                if (request.getProgressCallback() != null) {
                    switch (api.flags) {
                    // Flag 7 carries progress: its startTime, endTime and timeout fields are
                    // passed as the three progress arguments.
                    case 7:
                        request.getProgressCallback().onProgress(
                                api.startTime, api.endTime, api.timeout);
                        break;
                    default:
                        break;
                    }
                }

                break;
            }
        }
    }

    @Override
    public boolean cancel(String tag) {
        // A cancel needs only the tag. A fresh request carrying it is sent with flag 2, and no
        // requestId or ttl is set on the BpcRequest.
        HttpRequest req = new HttpRequest();
        req.setTag(tag);
        final HttpRequestParcel reqP = new HttpRequestParcel(req);
        final BpcRequest br = new BpcRequest();
        br.listener = new RequestCallback(req);
        final Parcel p = Parcel.obtain();
        reqP.flags = 2;
        final int initPos = 0;
        reqP.writeToParcel(p, initPos);
        p.setDataPosition(initPos);
        br.payload = p;
        br.handlerId = 1;
        SvcFrameworkImpl.SvcFrameworkHolder.getInstance().bpcService.schedule(br);

        // The result does not depend on whether a request with this tag exists; true only means
        // the cancel was scheduled.
        return true;
    }

    @Override
    public String addWithFileCache(HttpRequest req) {
        // The URL must be at least five characters long, or substring(0, 5) throws. The subject
        // string is set only for a URL that starts with https in any case and equals the runtime's
        // service URL.
        if ((req.getUrl().substring(0, 5).toLowerCase().equals("https"))
                && (req.getUrl().equals(SvcFramework.getInstance().getRuntime()
                        .getServiceUrl()))) {
            req.setSubjectStr("CN=vendor.example, OU=service operation department, O=\"Example Corp\", " +
                  "L=Beijing, ST=Beijing, C=CN");
        }
        final HttpRequestParcel reqP = new HttpRequestParcel(req);
        reqP.flags = 1;
        final BpcRequest br = new BpcRequest();
        br.listener = new RequestCallback(req);
        final Parcel p = Parcel.obtain();
        final int initPos = 0;
        reqP.writeToParcel(p, initPos);
        p.setDataPosition(initPos);
        br.payload = p;
        // Mode 2 is the only difference from add in how the BpcRequest is built.
        br.mode = 2;
        br.requestId = req.getTag();
        if (req.getForceTimeout() > 0) {
            br.ttl = req.getForceTimeout();
        }
        br.handlerId = 1;
        SvcFrameworkImpl.SvcFrameworkHolder.getInstance().bpcService.schedule(br);

        return br.requestId;
    }
}
