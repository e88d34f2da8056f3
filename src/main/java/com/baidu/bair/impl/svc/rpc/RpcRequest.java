/*
 * Carries one RPC call from construction to its result. send builds an HttpRequest whose body
 * packs a JSON header from ReportBuilder together with the caller's bytes. It then submits the
 * request, records the tag and statistics, and for a sync call blocks on the timer.
 * ResponseCallback later fills resultCode and responseData and either releases the timer or
 * invokes the callback.
 */
package com.baidu.bair.impl.svc.rpc;

import android.content.Context;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.httpnetwork.HttpRequest;
import com.baidu.bair.ext.svc.httpnetwork.IHttpNetworkSvc;
import com.baidu.bair.ext.svc.rpc.IRpcCallback;
import com.baidu.bair.impl.report.data.ReportBuilder;
import com.baidu.bair.impl.common.sync.DelayTimer;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.util.concurrent.ConcurrentMap;

public final class RpcRequest {
    private String serviceId;// 服务ID

    private String url;// 服务地址

    private byte[] requestBody;// 请求数据

    /**
     * When bit 2 is set, the call is also counted under the 400 statistics key.
     */
    int netType;// 网络类型

    /**
     * 1 for async calls, 2 for sync calls; only 2 waits on the timer.
     */
    int callType;

    private long timeout;

    /**
     * Set by send, and null for sync calls, so those never appear in the controller's map.
     */
    ConcurrentMap pendingRequests;

    private AppSoftInfo softInfo;

    long startTime;

    byte[] responseData;// 返回数据

    IRpcCallback callback;

    String requestTag;

    int resultCode;

    boolean canceled;

    DelayTimer timer;
    
    public RpcRequest(final String serviceUrl, final AppSoftInfo info,
            final String serviceid, final byte[] reqData, final int n,
            final IRpcCallback cb, final long timeOut, final int call) {
        url = serviceUrl;
        softInfo = info;
        serviceId = serviceid;
        requestBody = reqData;
        netType = n;
        callback = cb;
        timeout = timeOut;
        callType = call;
        canceled = false;
        timer = new DelayTimer();
    }

    public final String send(final Context context,
            final IHttpNetworkSvc httpNetCb, final ConcurrentMap map) {
        pendingRequests = map;

        if (httpNetCb == null) {
            return null;
        }

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(url);

        // A timeout of -1 sets no forced timeout, and 0 turns auto off; in both cases a sync call
        // waits without limit. For example, 5000 sets a forced timeout of 5000, turns auto on, and
        // makes a sync call wait at most 5000.
        if (-1 != timeout) {
            httpRequest.setForceTimeout(timeout);
        }

        httpRequest.setExecutingNetType(netType);
        if (0 == timeout) {
            httpRequest.setAuto(false);
        }
        else {
            httpRequest.setAuto(true);
        }
        httpRequest.setCallBack(new ResponseCallback(this));

        final ReportBuilder builder = new ReportBuilder(serviceId);
        builder.fillParams(context,
                (softInfo == null) ? SvcFrameworkImpl.SvcFrameworkHolder.getInstance().softInfo
                        : softInfo, httpRequest.getTag());
        final byte[] postData = ReportBuilder.packPayload(builder
                .toJsonString().getBytes(), requestBody);

        httpRequest.setBytesBody(postData);

        httpRequest.setHeader("Content-Encoding", "gzip");

        requestTag = httpNetCb.add(httpRequest);

        // Registration happens before the statistics and the wait, and only with a non-null tag.
        if (pendingRequests != null && requestTag != null) {
            pendingRequests.put(requestTag, this);
        }

        // A null tag means the network service did not accept the request: it is counted as
        // immediately failed, and a sync caller returns without waiting.
        if (requestTag == null) {
            StatisticsManager.getInstance().increment("100",
                    String.valueOf(StatisticsManager.RESULT_IMMEDIATELY_FAILED));
            return null;
        }
        // startTime is taken after add returns, and ResponseCallback measures elapsed time from
        // it.
        startTime = System.currentTimeMillis();
        StatisticsManager.getInstance().increment("100",
                String.valueOf(StatisticsManager.RESULT_REQUEST_END));
        if ((netType & 2) != 0) {
            StatisticsManager.getInstance().increment("400", "");
        }
        if (2 == callType) {
            StatisticsManager.getInstance().increment("300", "");
            // sync call: block until the response arrives or the timeout expires
            if ((-1 != timeout) && (0 != timeout)) {
                timer.await(timeout);
            }
            else {
                timer.await();
            }
        }
        else {
            StatisticsManager.getInstance().increment("200", "");
        }
        return requestTag;
    }

}
