/*
 * Bound service that hands every client the same IMainProcessService Stub. Of all commands it acts
 * only on check_wifi, which starts a Wi-Fi security check on a new thread with the given SSID and
 * a callback stamped with the current time. onCreate sets up the shared AppContext before any bind
 * is served. The other lifecycle methods only log and keep the default behaviour.
 */
package com.baidu.dusecurity.processseshost;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.dusecurity.module.wifi.controller.AppContextHolder;
import com.baidu.dusecurity.module.wifi.controller.WifiCheckResultCallback;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.file.KeepAliveHelper;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.network.NetworkUtils;
import com.baidu.xsecurity.core.wifisecurity.WifiCheckTask;
import com.baidu.xsecurity.core.wifisecurity.WifiSecurityChecker;

public class MainProcessService extends Service {

    private Context appContext;

    /**
     * Calls from another process run on a binder thread; calls from the same process run on the
     * caller's thread.
     */
    private final IMainProcessService.Stub binder = new IMainProcessService.Stub() {
        @Override
        public final void handleCommand(String command, String data) {
            // Commands other than check_wifi are accepted and ignored, and the caller gets no
            // error back.
            if (command.equals("check_wifi")) {
                AppContextHolder holder = AppContextHolder.getInstance(MainProcessService.this.appContext);
                // The timestamp is taken when the command arrives and passed to the callback,
                // before the check runs.
                long currentTimeMillis = System.currentTimeMillis();
                WifiSecurityChecker checker = WifiSecurityChecker.getInstance(holder.context);
                WifiCheckResultCallback callback = new WifiCheckResultCallback(holder, currentTimeMillis);
                // only check when a wifi id is given and it differs from the current one
                if (data != null && !data.isEmpty() && !data.equals(NetworkUtils.getWifiSsid(checker.context))) {
                    // Each qualifying call starts its own thread, so the binder call returns
                    // without waiting for the check.
                    new Thread(new WifiCheckTask(checker, callback, data)).start();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.debug();
        // onCreate always runs before onBind, so appContext is set before any client can call
        // handleCommand.
        this.appContext = getApplicationContext();
        AppContext.init(this.appContext);
        KeepAliveHelper.keepAlive(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new StringBuilder("onStartCommand:").append(intent).append(", startId: ").append(startId);
        DebugLog.debug();
        // The default Service implementation returns START_STICKY, or START_STICKY_COMPATIBILITY
        // for apps that target older platforms.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        new StringBuilder("onUnbind:").append(intent);
        DebugLog.debug();
        // The default returns false, so onRebind is not called when clients bind again.
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        new StringBuilder("onBind:").append(intent);
        DebugLog.debug();
        // Every bind gets the same Stub instance.
        return binder;
    }
}
