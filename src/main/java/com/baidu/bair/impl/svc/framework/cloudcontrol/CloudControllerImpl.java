/*
 * Polls a cloud-control endpoint over RPC for one app on the shared scheduler. check registers a
 * listener, clamps the intervals and schedules the first PollTask. The PollTask builds a JSON
 * payload from the request list and stored task ids, sends it asynchronously, and keeps the call
 * id. RpcResultCallback handles the reply and schedules each next poll, so the loop continues only
 * through that callback. cancel stops the pending future and the RPC call, and sets the cancelled
 * flag that blocks further scheduling. Check, cancel and scheduleNext lock on the controller.
 */
package com.baidu.bair.impl.svc.framework.cloudcontrol;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudController;
import com.baidu.bair.ext.svc.rpc.IRpc;
import com.baidu.bair.ext.svc.rpc.IRpcCallback;
import com.baidu.bair.ext.svc.rpc.IRpcController;
import com.baidu.bair.impl.common.ArgChecker;
import com.baidu.bair.impl.svc.config.ConfigManager;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CloudControllerImpl implements ICloudController {

    CloudControlSvc.ControllerEntry entry;
    ScheduledThreadPoolExecutor scheduler;
    private CloudControlSvc service;

    // control config
    ICloudController.IListener listener = null;
    /**
     * The caller's list; its fileversion fields are rewritten by the callback and reset to 0 by
     * cancel.
     */
    List requests;
    /**
     * Delay before the first poll.
     */
    int intervalMs;
    /**
     * Delay used by the callback before each following poll.
     */
    int loopIntervalMs;
    /**
     * Passed to the RPC call; when bit 2 is set, group 300 stats are also counted.
     */
    int netType;

    /**
     * When true, scheduleNext does nothing; check sets it back to false.
     */
    Boolean cancelled = false;
    private ScheduledFuture pendingTask;
    /**
     * The id of the last RPC call; the callback ignores replies with any other id.
     */
    String pendingCallId;
    private IRpc rpc;

    CloudControllerImpl(CloudControlSvc.ControllerEntry entry, CloudControlSvc service) {
        this.entry = entry;
        this.service = service;
        this.scheduler = this.service.scheduler;
    }

    /**
     * Stores the future so cancel can stop it; does nothing after cancel.
     */
    final void scheduleNext(int millisecond) {
        synchronized (this) {
            if (!this.cancelled) {
                this.pendingTask = this.scheduler.schedule(new PollTask(), (long) millisecond, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public final Boolean check(List requests, int initialIntervalMs, int expectedIntervalMs, int requestNetType, IListener listener) {
        Boolean result = false;

        synchronized (this) {

            if (this.listener == null && listener != null) {

                ArgChecker.validate(requests);
                ArgChecker.validate(requestNetType);

                // check initial interval
                if (initialIntervalMs < 5 * 1000) {
                    initialIntervalMs = 5 * 1000;
                }
                if (initialIntervalMs > 60 * 1000 * 1440) {
                    initialIntervalMs = 60 * 1000 * 1440;
                }

                // check expected interval
                if (expectedIntervalMs < 60 * 1000) {
                    expectedIntervalMs = 60 * 1000;
                }
                if (expectedIntervalMs > 60 * 1000 * 1440) {
                    expectedIntervalMs = 60 * 1000 * 1440;
                }

                // set config
                this.listener = listener;
                this.requests = requests;
                this.intervalMs = initialIntervalMs;
                this.loopIntervalMs = expectedIntervalMs;
                this.netType = requestNetType;
                this.cancelled = false;

                // increment statistics
                StatsCollector.getInstance().increment("100", "");

                // start task
                SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_CloudControl", "execute cloudcontrol check success : requestListLength = " + requests.size() + " netType = " + requestNetType);
                // The first poll runs after the clamped initial interval.
                this.scheduleNext(initialIntervalMs);
                result = true;

            } else {
                result = false;
            }

            return result;
        }
    }

    @Override
    public final Boolean cancel(IListener listener) {
        Boolean result = false;

        synchronized (this) {

            if (listener != null && this.listener == listener) {

                // stop the pending task
                if (this.pendingTask != null) {
                    this.pendingTask.cancel(true);

                    this.scheduler.remove((Runnable) this.pendingTask);
                }
                this.listener = null;
                this.cancelled = true;

                // clear config
                this.loopIntervalMs = 0;

                // Resetting every fileversion to 0 means a later check sends version 0 for each
                // request.
                Iterator iterator = this.requests.iterator();
                CloudControlRequest object;
                while (iterator.hasNext()) {
                    object = (CloudControlRequest) iterator.next();
                    object.fileversion = 0;
                }

                // cancel the pending rpc call
                if (this.pendingCallId != null) {
                    IRpcController controller = this.rpc.getRpcController(this.entry.info);
                    controller.cancel(this.pendingCallId);
                    this.pendingCallId = null;
                }

                result = true;

            } else {
                result = false;
            }

            return result;
        }
    }

    /**
     * Runs one poll. It does not schedule the next one; RpcResultCallback does that.
     */
    final class PollTask implements Runnable {

        final CloudControllerImpl owner = CloudControllerImpl.this;

        @Override
        public final void run() {

            // get Rpc Service
            if (this.owner.rpc == null) {
                // The RPC service is looked up on the first run and cached; if it is unavailable,
                // the poll logs and ends without rescheduling.
                this.owner.rpc = SvcFramework.getInstance().getRpcService();
            }

            if (this.owner.rpc == null) {
                SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_CloudControl", "send cloudcontrol request failed : cannot get RpcService");
                return;
            }

            // get Rpc Controller
            IRpcController rpcController = this.owner.rpc.getRpcController(this.owner.entry.info);

            // prepare Rpc Call Param
            String requestType = "2";
            long timeout = 10000;
            IRpcCallback callback = new RpcResultCallback(this);

            try {
                // header
                JSONObject header = new JSONObject();
                AppSoftInfo rpcSoftInfo = SvcFrameworkImpl.SvcFrameworkHolder.getInstance().softInfo;
                // The header identifies the framework's own soft info, not the controller's app;
                // the softid must parse as an int.
                header.put("id", Integer.parseInt(rpcSoftInfo.getSoftid()));
                header.put("sid", rpcSoftInfo.getSupplyid());
                header.put("ver", rpcSoftInfo.getSoftversion());
                header.put("al", rpcSoftInfo.getAppLang());

                // payload occurence list
                ICloudController.CloudControlRequest rpcRequest;
                JSONArray payloadArray = new JSONArray();

                // Each request becomes one entry: "t" is cmdid, "s" is fileversion, "ex0" is ext0,
                // and "tid" is the task id last saved for that app and cmdid, or 0 if none is
                // stored.
                for (Iterator iterator = this.owner.requests.iterator(); iterator.hasNext(); ) {
                    rpcRequest = (ICloudController.CloudControlRequest) iterator.next();
                    JSONObject payloadObj = new JSONObject();
                    payloadObj.put("t", rpcRequest.cmdid);
                    payloadObj.put("s", rpcRequest.fileversion);
                    payloadObj.put("ex0", rpcRequest.ext0);

                    ConfigManager configManager = ConfigManager.getInstance();
                    String key = "CloudControl_" + this.owner.entry.info.getIdentifier() + "_" + String.valueOf(rpcRequest.cmdid);
                    payloadObj.put("tid", String.valueOf(key == null ? 0L : Long.valueOf(configManager.database.getString(key, "0")).longValue()));
                    payloadArray.put(payloadObj);
                }

                // payload
                JSONObject payload = new JSONObject();
                payload.put("h", header);
                payload.put("l", payloadArray);

                // send rpc request
                this.owner.pendingCallId = rpcController.RpcAsyncCall(requestType, payload.toString().getBytes(), this.owner.netType, callback, timeout);

                // request result
                if (this.owner.pendingCallId == null) {
                    // call fail
                    SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_CloudControl", "send cloudcontrol request failed : RpcController send failed");
                    // 100 -2
                    StatsCollector.getInstance().increment("100", "2");
                } else {
                    // call success
                    SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_CloudControl", "send cloudcontrol request success");
                    // 100-1
                    StatsCollector.getInstance().increment("100", "1");
                    // 200+
                    StatsCollector.getInstance().increment("200", "");
                    // 300
                    if ((this.owner.netType & 2) != 0) {
                        StatsCollector.getInstance().increment("300", "");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
