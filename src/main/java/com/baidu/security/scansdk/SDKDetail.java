/*
 * Static entry points that the host calls before scanning. The two setters change global and
 * stored flags, and sdkInit brings up the engine and its background jobs.
 */
package com.baidu.security.scansdk;

import android.content.Context;
import android.content.Intent;

import com.baidu.security.acs.AcsNative;
import com.baidu.security.scansdk.common.AlarmUtil;
import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.config.ScanConfig;
import com.baidu.security.scansdk.pref.LocalConfigStore;
import com.baidu.security.scansdk.service.ACSService;

/**
 * Start-up of the scan SDK: flags, engine library, the update alarm and the install report.
 */
public class SDKDetail {
    public static void setUserExperienceFlag(Context context, boolean flag) {
        new LocalConfigStore(context).setUserExperienceFlag(flag);
    }

    public static void setDebugableAndIsOnLineServer(boolean debug, boolean online) {
        ScanConfig.debugMode = debug;
        CommonConst.DEBUG = debug;
        // The online argument is stored as the SDK's enabled flag.
        ScanConfig.sdkEnabled = online;
    }

    public static void sdkInit(Context context) {
        // The native engine is initialised first, before the store is marked as initialised and
        // before the alarm and service start.
        AcsNative.initAcsNative(context);
        LocalConfigStore store = new LocalConfigStore(context);
        store.setSdkAlreadyInit(true);
        // Passing 0 hours makes setUpgradeAlarm read the stored update frequency.
        AlarmUtil.setUpgradeAlarm(context, false, 0);
        context.startService(new Intent(context, ACSService.class).setAction("check_send_init_data"));
    }
}
