package com.baidu.brain;

import android.content.Context;

import com.baidu.bair.ext.AppRuntime;
import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;

/** The call DuSecurityApplication.onCreate makes that the card jobs need: the service framework. */
final class BrainTestSupport {
    static void startFramework(Context context) {
        AppRuntime runtime = new AppRuntime(context.getApplicationContext());
        runtime.setLogEnable(true);
        runtime.setLogLevel(2);
        SvcFramework.getInstance().Init(new AppSoftInfo("1", "1.0", "", "test-device"), runtime);
    }
}
