/*
 * Handles the reply to one cloud-control RPC call and decides whether polling continues. It
 * ignores replies after cancel, replies with no listener, and stale call ids. On success it parses
 * the results, saves each task id, passes the results to the listener and sends stat events. It
 * polls again only if the listener returns true. RPC failures (1, 2, 3, 5) and JSON errors always
 * poll again; a cancel reply (4) or any other status stops the loop. Each handled status first
 * flushes the stats collected so far.
 */
package com.baidu.bair.impl.svc.framework.cloudcontrol;

import com.baidu.bair.ext.svc.cloudcontrol.CloudControlResult;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudController;
import com.baidu.bair.ext.svc.rpc.IRpcCallback;
import com.baidu.bair.impl.svc.config.ConfigManager;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;
import com.baidu.bair.impl.svc.userknrl.stat.StatReporter.StatInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RpcResultCallback implements IRpcCallback {

    /**
     * Gives access to the owning controller through task.owner.
     */
    final CloudControllerImpl.PollTask task;

    RpcResultCallback(CloudControllerImpl.PollTask task) {
        this.task = task;
    }

    @Override
    public final void onResult(String callId, int status, byte[] data) {

        if (this.task.owner.cancelled) return;
        if (this.task.owner.listener == null) return;
        // A reply whose id is not the current pendingCallId comes from an older or cancelled call
        // and is dropped.
        if (callId == null || !callId.equals(this.task.owner.pendingCallId)) return;

        switch (status) {
            case 0:  // success
                // Flushing first sends the counts gathered up to the request; the increments below
                // wait for the next flush.
                StatsCollector.getInstance().flush();
                // 300+1
                if ((this.task.owner.netType & 2) != 0) {
                    StatsCollector.getInstance().increment("300", "1");
                }

                try {
                    // Taken when the reply arrives, before parsing and before the listener call.
                    String requestTime = Long.toString(System.currentTimeMillis());

                    JSONObject jsonResponse = new JSONObject(new String(data));
                    List cloudControlResultList = new ArrayList();
                    // A reply without an "r" array gives the listener an empty list.
                    JSONArray ctrlTaskArray = jsonResponse.optJSONArray("r");
                    if (ctrlTaskArray != null) {
                        // parse details
                        for (int i = 0; i < ctrlTaskArray.length(); ++i) {
                            JSONObject ctrlTask = ctrlTaskArray.getJSONObject(i);
                            CloudControlResult taskResult = new CloudControlResult(ctrlTask);
                            cloudControlResultList.add(taskResult);

                            // update tid in TaskResult
                            if (taskResult.result == 1) {
                                ConfigManager configManager = ConfigManager.getInstance();
                                String configKey = "CloudControl_" + this.task.owner.entry.info.getIdentifier() + "_" + String.valueOf(taskResult.cmdid);
                                long tid = taskResult.tid;
                                if (configKey != null) {
                                    String tidValue = String.valueOf(tid);
                                    // A change is broadcast only when the put reports success.
                                    if (configManager.database.put(configKey, tidValue)) {
                                        configManager.sendChange(configKey, tidValue);
                                    }
                                }
                            }
                        }
                    }

                    // dispatch to callback listener
                    Boolean bSpeciallyProcess = null;
                    if (this.task.owner.listener != null) {
                        // The listener's Boolean decides whether versions are updated and polling
                        // continues; null and false are treated alike.
                        bSpeciallyProcess = this.task.owner.listener.onCloudControlResult(cloudControlResultList);
                    } else {
                        SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_CloudControl", "cloudcontrol response failed : listener cannot be null");
                        break;
                    }

                    String responseTime = Long.toString(System.currentTimeMillis());

                    // 200+1
                    StatsCollector.getInstance().increment("200", "1");


                    // dispatch to event listener
                    Iterator iterator = cloudControlResultList.iterator();
                    CloudControlResult resultObj;
                    while (iterator.hasNext()) {
                        resultObj = (CloudControlResult) iterator.next();
                        // One stat event per result with result 1. Its success is 1 only if the
                        // listener returned true.
                        if (resultObj.result == 1) {
                            StatInfo statInfo = new StatInfo();
                            statInfo.info = this.task.owner.entry.info;
                            statInfo.type = "2";
                            statInfo.tid = Long.toString(resultObj.tid);
                            statInfo.requestTime = requestTime;
                            statInfo.responseTime = responseTime;
                            statInfo.listenerName = this.task.owner.listener.getClass().getName();
                            statInfo.success = (bSpeciallyProcess != null && bSpeciallyProcess) ? 1 : 0;
                            EventRelay.EventRelayHolder.getInstance().dispatch(statInfo);
                        }
                    }

                    // With a false or null answer, no next poll is scheduled, so polling stays
                    // stopped until cancel and a new check.
                    if (bSpeciallyProcess != null && bSpeciallyProcess) {
                        // update cloud control request fileversion from cloud control result newversion
                        for (iterator = cloudControlResultList.iterator(); iterator.hasNext(); ) {
                            resultObj = (CloudControlResult) iterator.next();
                            if (resultObj.result == 1) {
                                for (Iterator requestIterator = this.task.owner.requests.iterator(); requestIterator.hasNext(); ) {
                                    ICloudController.CloudControlRequest request = (ICloudController.CloudControlRequest) requestIterator.next();
                                    // Every request with the same cmdid takes the new version, so
                                    // the next payload's "s" carries it.
                                    if (request.cmdid == resultObj.cmdid) {
                                        request.fileversion = resultObj.newversion;
                                    }
                                }
                            }
                        }

                        // start next polling task
                        SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_CloudControl", "cloudcontrol response success : continue next loop");
                        this.task.owner.scheduleNext(this.task.owner.loopIntervalMs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // start next polling task
                    this.task.owner.scheduleNext(this.task.owner.loopIntervalMs);
                }
                break;
            // These statuses count a failure in groups 200 and 300, then poll again at the normal
            // interval.
            case 1:
            case 2:
            case 3:
            case 5:
                StatsCollector.getInstance().flush();
                // 200+2
                StatsCollector.getInstance().increment("200", "2");
                // 300+2
                if ((this.task.owner.netType & 2) != 0) {
                    StatsCollector.getInstance().increment("300", "2");
                }

                // start next polling task
                SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_CloudControl", "cloudcontrol response failed : RPC exception");
                this.task.owner.scheduleNext(this.task.owner.loopIntervalMs);
                break;
            // A cancelled call counts under 9 and schedules nothing.
            case 4: // cancel
                StatsCollector.getInstance().flush();
                // 200+9
                StatsCollector.getInstance().increment("200", "9");

                // 300+9
                if ((this.task.owner.netType & 2) != 0) {
                    StatsCollector.getInstance().increment("300", "9");
                }

                SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc().d("Bair_CloudControl", "cloudcontrol response success : cloudcontrol is canceled");
        }

    }

}
