/*
 * Android service whose onCreate creates the shared BairServiceStub early and whose onBind returns
 * that same stub to every client.
 */
package com.baidu.bair.ext.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.bair.impl.svc.BairServiceStub;

/**
 * Host of the framework's binder (BairServiceManager binds it for its mode).
 */
public class LocalBairService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        BairServiceStub.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BairServiceStub.getInstance(this);
    }
}
