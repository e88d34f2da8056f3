/*
 * Android Service that hands out the binder clients use to reach the antivirus core. onCreate
 * calls KeepAliveHelper.keepAlive once, and each onBind builds a new
 * AntivirusManager.ServiceBinderStub on the application context.
 */
package com.baidu.xsecurity.core.antivirus.internal.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.xsecurity.common.util.file.KeepAliveHelper;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;

public class AntivirusService extends Service {
    private Binder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        KeepAliveHelper.keepAlive(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.debug();
        // Each bind replaces the previous stub; the field only holds the latest one.
        this.binder = new AntivirusManager.ServiceBinderStub(getApplicationContext());
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.info();
        // START_NOT_STICKY: the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
