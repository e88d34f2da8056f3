/*
 * Process-wide singleton that binds to the app's own main process service and keeps the resulting
 * IMainProcessService in service. connecting blocks overlapping binds and is cleared when the
 * service cannot be found, bindService fails, or the connection drops. A drop unbinds the
 * connection and, one second later through ConnectRetryRunnable, calls connect again. If the
 * binder dies, the death recipient clears service. connecting stays true after that, though, so
 * connect does nothing until onServiceDisconnected resets it.
 */
package com.baidu.dusecurity.processseshost;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.remote.RemoteServiceHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainProcessConnector {

    /**
     * volatile makes the double-checked locking in getInstance safe, so no thread sees a
     * half-built instance.
     */
    private static volatile MainProcessConnector instance;

    /**
     * True from the start of a bind until it fails or the connection drops; after a successful
     * connect it stays true.
     */
    public final AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     * Clears service when the remote process dies and unlinks itself from the dead binder.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public final void binderDied() {
            IBinder binder;
            if (service != null) {
                binder = service.asBinder();
                binder.unlinkToDeath(MainProcessConnector.this.deathRecipient, 0);
                service = null;
                DebugLog.trace();
            }
        }
    };

    public Context context;

    public IMainProcessService service;

    private HandlerHolder handler;

    private String packageName;

    private MainProcessConnector(Context paramContext) {
        // Keeping the application context means the singleton never holds on to the caller's
        // activity.
        this.context = paramContext.getApplicationContext();
        this.handler = HandlerHolder.getInstance();
        this.packageName = this.context.getPackageName();
    }

    public static MainProcessConnector getInstance(Context context) {
        // Only the first caller's context is used; later calls return the existing instance
        // whatever context they pass.
        if (null == instance) {
            synchronized (MainProcessConnector.class) {
                if (null == instance) {
                    instance = new MainProcessConnector(context);
                }
            }
        }
        return instance;
    }

    public final void connect() {
        // A held service or a bind already under way makes this call only log.
        if (this.service == null && !this.connecting.get()) {
            this.connecting.set(true);
            Intent intent = new Intent("com.baidu.dusecurity.hydrogen.action.MAIN_PROCESS_SERVICE");
            // setPackage limits both the lookup and the bind to services in this app's own
            // package.
            intent.setPackage(this.packageName);
            List<ResolveInfo> services = this.context.getPackageManager().queryIntentServices(intent, 0);
            // With no matching service there is nothing to bind, so the flag is reset and no retry
            // is scheduled.
            if ((services == null) || (services.size() == 0)) {
                DebugLog.trace();
                this.connecting.set(false);
            } else {
                ServiceConnection connection = new ServiceConnection() {
                    // Belongs to this one connection object; once it has been lost, later
                    // callbacks on it are ignored, because each connect builds a new connection.
                    private boolean connectionLost = false;

                    @Override
                    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
                        new StringBuilder("service connected: ").append(componentName).append(", binder: ").append(binder).append(", connLost: ").append(this.connectionLost);
                        DebugLog.trace();
                        if (!this.connectionLost) {
                            try {
                                // linkToDeath throws if the binder is already dead; that is only
                                // logged, and service is still set below.
                                binder.linkToDeath(MainProcessConnector.this.deathRecipient, 0);
                            } catch (RemoteException e) {
                                new StringBuilder("service linkToDeath Exception: ").append(e);
                                DebugLog.trace();
                            }
                            // When the service runs in this same process, asInterface returns the
                            // Stub itself instead of a Proxy.
                            service = IMainProcessService.Stub.asInterface(binder);
                            RemoteServiceHelper.onServiceConnected(MainProcessConnector.this.context);
                        }
                    }

                    @Override
                    public final void onServiceDisconnected(ComponentName componentName) {
                        new StringBuilder("service disconnected: ").append(componentName).append(", connLost: ").append(this.connectionLost);
                        DebugLog.trace();
                        if (!this.connectionLost) {
                            this.connectionLost = true;
                            service = null;
                            // Unbinding stops the system from reconnecting this old connection
                            // when the service restarts, so reconnection goes only through
                            // connect.
                            context.unbindService(this);
                            // Cleared before the retry is posted so that the retried connect
                            // passes the guard at its top.
                            connecting.set(false);
                            // retry the connection after a short delay
                            MainProcessConnector.this.handler.handler.postDelayed(new ConnectRetryRunnable(MainProcessConnector.this), 1000L);
                        }
                    }
                };
                DebugLog.trace();
                try {
                    // BIND_AUTO_CREATE creates the service if it is not running.
                    boolean bound = this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    // A false result means nothing was bound; the flag is reset so a later connect
                    // can try again.
                    if (!bound) {
                        DebugLog.trace();
                        this.connecting.set(false);
                    }
                } catch (SecurityException e) {
                    DebugLog.trace();
                    this.connecting.set(false);
                }
            }
        } else {
            DebugLog.debug();
        }
    }
}
