/*
 * Receives the HTTP outcome of one RpcRequest and turns it into an RPC result code, response bytes
 * and statistics. Each terminal callback first flushes pending statistics. It then counts the
 * outcome under the async or sync key, and also under 400 when bit 2 of the request's net type is
 * set. Next it drops the request from the controller's pending map, if there is one. Finally it
 * finishes the call: a sync caller (call type 2) is woken by releasing the request's timer, and an
 * async caller gets the result through its IRpcCallback.
 */
package com.baidu.bair.impl.svc.rpc;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.httpnetwork.HttpMessage;
import com.baidu.bair.ext.svc.httpnetwork.ICallBack;
import com.baidu.bair.impl.report.data.ReportBuilder;

final class ResponseCallback implements ICallBack {

    final RpcRequest owner;
    
    ResponseCallback(final RpcRequest instance) {
        owner = instance;
    }
    
    @Override
    public final void onStart() {
        LogHelper.logDebug("start send : " + owner.requestTag);
    }

    @Override
    public final void onCancel(final HttpMessage message) {
        LogHelper.logDebug("cancel : " + owner.requestTag);

        // Flushing before counting uploads the counters gathered so far, so the increments below
        // land in the next snapshot.
        StatisticsManager.getInstance().flush();

        if (2 == owner.callType) {
            StatisticsManager.getInstance().increment("300",
                    String.valueOf(StatisticsManager.RESULT_REQUEST_CANCEALED));
        }
        else {
            StatisticsManager.getInstance().increment("200",
                    String.valueOf(StatisticsManager.RESULT_REQUEST_CANCEALED));
        }

        if ((owner.netType & 2) != 0) {
            StatisticsManager.getInstance().increment("400",
                    String.valueOf(StatisticsManager.RESULT_REQUEST_CANCEALED));
        }

        // Result code 4 means cancelled. As in onFailure, only a sync caller waits on the timer,
        // and it reads the code once woken.
        owner.resultCode = 4;
        if (2 == owner.callType) {
            owner.timer.release();
        }
        if (owner.pendingRequests != null) {
            LogHelper.logDebug("remove request : " + owner.requestTag
                    + " success");
            owner.pendingRequests.remove(owner.requestTag);
        }
        // Unlike in onFailure and onComplete, this runs for sync calls too; sync requests are
        // built with a null callback, so in practice only async callers are notified.
        if (owner.callback != null) {
            owner.callback.onResult(owner.requestTag, owner.resultCode, null);
        }
    }

    @Override
    public final void onFailure(final HttpMessage message) {
        LogHelper.logDebug("send : " + owner.requestTag + " failed  errcode = "
                + message.what);

        StatisticsManager.getInstance().flush();

        if ((owner.netType & 2) != 0) {
            StatisticsManager.getInstance().increment("400",
                    String.valueOf(StatisticsManager.RESULT_REQUEST_FAILED));
        }

        if (owner.pendingRequests != null) {
            LogHelper.logDebug("remove request : " + owner.requestTag
                    + " success");
            owner.pendingRequests.remove(owner.requestTag);
        }

        // Maps the network error code to a result code: 8 or 128 become 1, 16 becomes 3, 32
        // becomes 2, and anything else becomes 5. For example, an expired bpc request arrives with
        // what 128 and yields 1.
        switch (message.what) {
        case 8:
        case 128:
            owner.resultCode = 1;
            break;
        case 16:
            owner.resultCode = 3;
            break;
        case 32:
            owner.resultCode = 2;
            break;
        default:
            owner.resultCode = 5;
            break;
        }

        // The result code is set above before the timer is released, so the woken sync caller
        // reads its final value.
        if (2 == owner.callType) {
            StatisticsManager.getInstance().increment("300",
                    String.valueOf(StatisticsManager.RESULT_REQUEST_FAILED));
            owner.timer.release();
        }
        else {
            StatisticsManager.getInstance().increment("200",
                    String.valueOf(StatisticsManager.RESULT_REQUEST_FAILED));
            if (owner.callback != null) {
                owner.callback.onResult(owner.requestTag, owner.resultCode,
                        null);
            }
        }
    }

    @Override
    public final void onComplete(final HttpMessage message) {
        LogHelper.logDebug("send : " + owner.requestTag + " success ");

        StatisticsManager.getInstance().flush();
        // Elapsed time since send is bucketed here and counted under 400 and under the sync or
        // async key. A bucket of 8, or null, changes no counter because no entry holds it.
        String strGetTimeBucket = StatisticsManager.getTimeBucket(
                owner.startTime, System.currentTimeMillis());
        if ((owner.netType & 2) != 0) {
            StatisticsManager.getInstance().increment("400",
                    String.valueOf(StatisticsManager.RESULT_REQUEST_ENDED));

            StatisticsManager.getInstance().increment("400",
                    strGetTimeBucket);

        }
        if (owner.pendingRequests != null) {
            LogHelper.logDebug("remove request : " + owner.requestTag
                    + " success");
            owner.pendingRequests.remove(owner.requestTag);
        }

        owner.resultCode = 0;
        try {
            // A payload that cannot be unpacked turns the success into result code 5 with null
            // data, and the error is logged.
            owner.responseData = ReportBuilder.unpackPayload(message.bytes);
        } catch (Exception e) {
            owner.resultCode = 5;
            String strInfo = "decrypt failed!!!\n" + e.toString();
            if (LogHelper.logService == null) {
                LogHelper.logService = SvcFramework.getInstance().getLogService();
            }
            LogHelper.logService.e("Bair_Rpc", strInfo);
            owner.responseData = null;
        }

        // The result code and response data are both final before the timer is released or the
        // callback runs.
        if (2 == owner.callType) {
            StatisticsManager.getInstance().increment("300",
                    String.valueOf(StatisticsManager.RESULT_REQUEST_ENDED));
            StatisticsManager.getInstance().increment("300",
                    strGetTimeBucket);
            owner.timer.release();
        }
        else {
            StatisticsManager.getInstance().increment("200",
                    String.valueOf(StatisticsManager.RESULT_REQUEST_ENDED));
            StatisticsManager.getInstance().increment("200",
                    strGetTimeBucket);
            if (owner.callback != null) {
                owner.callback.onResult(owner.requestTag, owner.resultCode,
                        owner.responseData);
            }
        }
    }
}
