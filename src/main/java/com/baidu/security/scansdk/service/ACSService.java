/*
 * Runs background scan SDK jobs requested through started intents; it cannot be bound. On creation
 * it initialises the native TordatiaJni library with the application context. The
 * "update_local_scan_library" action repeats the receiver's hours gate, records the run time and
 * hands ScanUpdater.requestUpdate to NetworkExecutor. The "check_send_init_data" action sends an
 * install report until one succeeds, with at most one attempt per 24 hours. The success flag and
 * the attempt time live in LocalConfigStore.
 */
package com.baidu.security.scansdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.DeviceUtil;
import com.baidu.security.scansdk.core.ScanUpdater;
import com.baidu.security.scansdk.network.NetworkExecutor;
import com.baidu.security.scansdk.network.engine.CloudScanEngine2;
import com.baidu.security.scansdk.pref.LocalConfigStore;
import com.tordatia.common.TordatiaJni;

import org.json.JSONException;
import org.json.JSONObject;

public class ACSService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        TordatiaJni.initTordatiaJniNative(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals("update_local_scan_library")) {
                final LocalConfigStore pref = new LocalConfigStore(getApplicationContext());
                // Same gate as AutoUpdateReceiver, repeated here so it holds however the intent
                // arrived; a start before frequency hours have passed returns without work.
                if (System.currentTimeMillis() - pref.getLastAlarmUpdateTime() < 3600000L * pref.getUpdateFrequency()) {
                    if (CommonConst.DEBUG) {
                        // Debug message is built but not logged
                        new StringBuilder("ACSService update lib alarm trigger exception, time not ready yet , frequency : ")
                                .append(pref.getUpdateFrequency()).append(" ; current time gap : ")
                                .append(System.currentTimeMillis() - pref.getLastAlarmUpdateTime());
                        return;
                    }
                    return;
                }
                // Storing the time before the update is queued means a second start within the
                // window is rejected even while the first update is still running, and a failed
                // update still waits a full period.
                pref.setLastAlarmUpdateTime(System.currentTimeMillis());
                NetworkExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ScanUpdater.requestUpdate(ACSService.this, Boolean.valueOf(false), true);
                    }
                });
            } else if (action.equals("check_send_init_data")) {
                final LocalConfigStore pref = new LocalConfigStore(getApplicationContext());
                // 86,400,000 ms is 24 hours: a last try 23 hours ago skips the upload, while one
                // 25 hours ago allows it.
                if (!pref.isSendInstallInfoSuccess() && System.currentTimeMillis() - pref.getLastTryUploadTime() > 86400000) {
                    if (CommonConst.DEBUG) {
                        new StringBuilder("ACSService do upload info , old pref.getSendInstallInfoSuccess() : ")
                                .append(pref.isSendInstallInfoSuccess()).append(" ; current time gap : ")
                                .append(System.currentTimeMillis() - pref.getLastTryUploadTime());
                    }
                    // Recording the attempt before the upload runs means a failed or hung upload
                    // is not retried for another day.
                    pref.setLastTryUploadTime(System.currentTimeMillis());
                    NetworkExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ACSService.this.uploadInstallInfo();
                        }
                    });
                }
            }
        }
    }

    /**
     * Being synchronized, together with the flag re-check below, keeps a second queued upload from
     * reporting again after the first one has succeeded.
     */
    protected synchronized void uploadInstallInfo() {
        JSONObject jObject = new JSONObject();
        LocalConfigStore localStorePref = new LocalConfigStore(getApplicationContext());
        if (!localStorePref.isSendInstallInfoSuccess()) {
            boolean uploadSuccess = false;
            try {
                jObject.put("pkg", getPackageName());
                jObject.put("uid", DeviceUtil.getDeviceID(getApplicationContext()));
                jObject.put("id", "199903002");
                jObject.put("type", "5");
                jObject.put("name", CommonConst.getAppName(getApplicationContext()));
                jObject.put("sdk_name", "avscan");
                jObject.put("sdk_version", "5.3.1.0");
                JSONObject jObject_data = new JSONObject();
                jObject_data.put("system_version", CommonConst.getAndroidVersion());
                jObject_data.put("manufactory", DeviceUtil.getManufacturer());
                jObject_data.put("product_module", DeviceUtil.getModel());
                jObject_data.put("build_id", DeviceUtil.getBuildId());
                String imsi = DeviceUtil.getIMSI(getApplicationContext());
                // The first three IMSI characters are sent as mcc and the next two as mnc; a
                // missing IMSI or one of five characters or fewer sends both as empty strings.
                if (TextUtils.isEmpty(imsi) || imsi.length() <= 5) {
                    jObject_data.put("mcc", "");
                    jObject_data.put("mnc", "");
                } else {
                    jObject_data.put("mcc", imsi.substring(0, 3));
                    jObject_data.put("mnc", imsi.substring(3, 5));
                }
                jObject_data.put("app_version", CommonConst.getPkgVersion(getApplicationContext()));
                jObject_data.put("rom", DeviceUtil.getRom());
                // Seconds since the epoch, not milliseconds.
                jObject_data.put("client_datetime", System.currentTimeMillis() / 1000);
                jObject.put("data", jObject_data);
                uploadSuccess = new CloudScanEngine2(this, null).reportSample(jObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (uploadSuccess) {
                localStorePref.setSendInstallInfoSuccess(true);
            }
        }
    }
}
