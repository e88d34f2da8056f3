/*
 * Serves RPC calls for one AppSoftInfo against one service URL. Both call styles fetch the HTTP
 * network service lazily, count the call under key 100 and hand an RpcRequest to send. Async calls
 * (type 1) register in requestMap under their tag so cancel can find them. Sync calls (type 2)
 * pass no map and block inside send. ResponseCallback removes a finished request from the map.
 */
package com.baidu.bair.impl.svc.rpc;

import android.content.Context;
import android.os.Looper;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.httpnetwork.IHttpNetworkSvc;
import com.baidu.bair.ext.svc.rpc.IRpcCallback;
import com.baidu.bair.ext.svc.rpc.IRpcController;
import com.baidu.bair.impl.common.ArgChecker;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.util.concurrent.ConcurrentHashMap;

public class RpcControllerImpl implements IRpcController {
    private IHttpNetworkSvc httpNetworkSvc;

    private String serviceUrl;

    private AppSoftInfo appSoftInfo;

    /**
     * Maps request tag to RpcRequest for async calls still in flight; it is shared with each
     * RpcRequest and emptied entry by entry by ResponseCallback.
     */
    private ConcurrentHashMap requestMap;

    private Context context;

    public RpcControllerImpl(Context context, String url, AppSoftInfo softinfo) {
        serviceUrl = url;
        appSoftInfo = softinfo;
        this.context = context;
        requestMap = new ConcurrentHashMap();
    }

    @Override
    public String RpcAsyncCall(final String serviceid, final byte[] reqData,
            final int netType, final IRpcCallback callback, final long timeOut) {
        ArgChecker.checkString(serviceid);
        ArgChecker.checkBytes(reqData);
        ArgChecker.checkInt(netType);
        ArgChecker.checkLong(timeOut);

        // Checked once without the lock and again under it, so only one caller fetches the
        // service.
        if (httpNetworkSvc == null) {
            synchronized (RpcControllerImpl.class) {
                if (httpNetworkSvc == null) {
                    httpNetworkSvc = SvcFrameworkImpl.SvcFrameworkHolder
                            .getInstance().getHttpNetworkSvc();
                }
            }
        }

        StatisticsManager.getInstance().increment("100", "");

        RpcRequest request = new RpcRequest(serviceUrl, appSoftInfo, serviceid,
                reqData, netType, callback, timeOut, 1);

        LogHelper.logDebug("send async request : serviceid = " + serviceid
                + " netType = " + netType + " timeout = " + timeOut);

        // Returns the tag, or null when the network service is missing or did not accept the
        // request; a null tag is never stored in the map.
        return request.send(context, httpNetworkSvc, requestMap);
    }

    @Override
    public synchronized boolean cancel(final String taskTag) {
        // Only async requests can be found here, because sync calls are never registered.
        RpcRequest request = (RpcRequest) requestMap.get(taskTag);
        if (request != null) {
            if (httpNetworkSvc != null) {
                boolean cancelNow = false;

                // A second cancel of the same tag returns false and does not reach the network
                // service again. The request stays in the map until its callback removes it.
                if (request.canceled) {
                    LogHelper.logDebug("request : " + request.requestTag
                            + " had been canceled");
                    cancelNow = false;
                } else {
                    request.canceled = true;
                    LogHelper.logDebug("cancel request : " + request.requestTag
                            + " success");
                    cancelNow = true;
                }

                if (cancelNow) {
                    httpNetworkSvc.cancel(request.requestTag);
                    return true;
                }
            }
        } else {
            LogHelper.logDebug("cancel request : " + taskTag + " failed");
            return false;
        }

        // Also reached when no call has yet been made through this controller, so the network
        // service has not been fetched.
        return false;
    }

    @Override
    public RpcData RpcSyncCall(final String serviceid, final byte[] reqData,
            final int netType, final long timeOut) {
        ArgChecker.checkString(serviceid);
        ArgChecker.checkBytes(reqData);
        ArgChecker.checkInt(netType);
        ArgChecker.checkLong(timeOut);

        // A sync call waits inside send, so it is refused on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Cannot be invokded in UI thread");
        }

        if (httpNetworkSvc == null) {
            synchronized (RpcControllerImpl.class) {
                if (httpNetworkSvc == null) {
                    httpNetworkSvc = SvcFrameworkImpl.SvcFrameworkHolder
                            .getInstance().getHttpNetworkSvc();
                }
            }
        }

        StatisticsManager.getInstance().increment("100", "");

        RpcRequest request = new RpcRequest(serviceUrl, appSoftInfo, serviceid,
                reqData, netType, null, timeOut, 2);

        LogHelper.logDebug("send sync request : serviceid = " + serviceid
                + " netType = " + netType + " timeout = " + timeOut);

        request.send(context, httpNetworkSvc, null);
        // send returns only after its wait ends, so this reads whatever code and data the callback
        // had set by then.
        return new RpcData(request.resultCode, request.responseData);
    }
}
