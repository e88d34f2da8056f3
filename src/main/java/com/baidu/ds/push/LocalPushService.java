/*
 * A service that cannot be bound and stops itself as soon as any start request arrives, so
 * starting it has no lasting effect.
 */
package com.baidu.ds.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LocalPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        stopSelf();
        return super.onStartCommand(intent, flags, startID);
    }
}
