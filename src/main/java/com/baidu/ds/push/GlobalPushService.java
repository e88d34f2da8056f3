/*
 * Runs the push client as a foreground service and exposes it to other apps through a binder.
 * onCreate starts the push connection, opens the database and fills the shared MessageDispatcher
 * singleton with its client map, scheduler, failover sender and executor, all before any binder
 * call can reach them. The binder then registers apps into that map and turns tag requests into
 * blocking waits on futures from PushManager. onStartCommand shows a notification and starts an
 * inner helper service, and onDestroy releases what onCreate acquired and then kills the process.
 */
package com.baidu.ds.push;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.baidu.ds.push.connection.PushManager;
import com.baidu.ds.push.connection.ResultCodes;
import com.baidu.ds.push.storage.PushDatabase;
import com.baidu.ds.push.store.AlarmScheduler;
import com.baidu.ds.push.store.FailoverSender;
import com.baidu.ds.push.util.PushConfig;
import com.baidu.ds.push.util.TaskExecutor;
import com.baidu.ds.push.monitor.NetWorkMonitor;
import com.baidu.ds.push.registry.ClientBinding;
import com.baidu.ds.push.registry.MessageDispatcher;
import com.baidu.ds.push.registry.DispatchTask;
import com.baidu.security.datareport.DataReporter;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GlobalPushService extends Service {
    private static final String TAG = GlobalPushService.class.getSimpleName();
    /**
     * One binder instance, created with the service, is returned to every client that binds.
     */
    private IBinder binder;
    /**
     * Created in the constructor so the same object is registered in onCreate and unregistered in
     * onDestroy; unregistering an instance that was never registered would throw.
     */
    private BroadcastReceiver networkReceiver;

    public GlobalPushService() {
        binder = new PushServiceBinder();
        networkReceiver = new NetWorkMonitor();
    }

    @Override
    public void onCreate() {
        PushManager.INSTANCE.start(this);
        PushDatabase.INSTANCE.open(this);
        // The dispatcher's fields are assigned here, before any client can bind, because
        // registerApp reads clients, registry and executor without null checks.
        MessageDispatcher dispatcher = MessageDispatcher.INSTANCE;
        dispatcher.context = this;
        // A concurrent map, because several clients' binder calls can run on different binder
        // threads at once.
        dispatcher.clients = new ConcurrentHashMap<String, ClientBinding>();
        dispatcher.registry = new AlarmScheduler(this);
        dispatcher.fallbackSender = new FailoverSender(this);
        dispatcher.executor = new TaskExecutor();
        PushConfig pushConfig = PushConfig.INSTANCE;
        DataReporter.instance().record(PushConfig.REPORT_ID, PushConfig.reportKey, pushConfig.reportInfo);
        // NetWorkMonitor receives connectivity changes only while the service lives; the matching
        // unregister is in onDestroy.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // startForeground requires a notification. The helper service below builds the same
        // notification and posts it under the same ID, 1001.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(AppResources.DrawableResources.ic_launcher)
                .setContentTitle("bair push")
                .setContentText("running").build();
        startForeground(1001, notification);
        // Every start command also starts GrayInnerService.
        startService(new Intent(this, GrayInnerService.class));
        // 2 is the platform value of START_NOT_STICKY, so the system does not recreate the service
        // by itself after killing it.
        return 2;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, which does nothing here, when clients
        // bind again after all of them had unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        // All teardown has to happen before killProcess, since nothing after that call runs.
        stopForeground(true);
        unregisterReceiver(networkReceiver);
        PushManager.INSTANCE.stop();
        PushDatabase database = PushDatabase.INSTANCE;
        try {
            // A close failure is only printed, and teardown continues.
            database.handle.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Ends the whole process, not just this service, so every other component in it stops too.
        Process.killProcess(Process.myPid());
    }

    /**
     * A short-lived companion started by onStartCommand; it cannot be bound.
     */
    public static class GrayInnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startID) {
            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(AppResources.DrawableResources.ic_launcher)
                    .setContentTitle("bair push")
                    .setContentText("running").build();
            startForeground(1001, notification);
            // stopForeground(true) removes the notification this service has just posted, and
            // stopSelf then ends the service, so it lives for a single start command.
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startID);
        }
    }

    /**
     * Binder handed to client apps in onBind.
     */
    protected final class PushServiceBinder extends IGlobalPushService.Stub {
        @Override
        public final boolean registerApp(String appID, String appKey, IPushListener listener) {
            MessageDispatcher dispatcher = MessageDispatcher.INSTANCE;
            // A known app ID only has its listener relinked; the key passed now is ignored and
            // nothing is saved again.
            if (dispatcher.clients.containsKey(appID)) {
                ((ClientBinding) dispatcher.clients.get(appID)).linkService(listener);
            } else {
                ClientBinding newApp = new ClientBinding(appID, appKey, listener);
                // A new app is added to the in-memory map, persisted through the scheduler, and a
                // DispatchTask for it is queued on the executor.
                dispatcher.clients.put(appID, newApp);
                AlarmScheduler registry = dispatcher.registry;
                registry.saveApp(newApp);
                new StringBuilder("New APP ").append(newApp.toString());

                dispatcher.executor.submit(new DispatchTask(dispatcher, appID));
            }
            // No path in this method returns false.
            return true;
        }

        @Override
        public final boolean removeApp(String appID) {
            // The result comes straight from the dispatcher's unregisterApp.
            return MessageDispatcher.INSTANCE.unregisterApp(appID);
        }

        /**
         * Binds the tags and blocks until the result code is available.
         * @param taskID Task ID
         * @param taskTags Tag list
         * @return Task result code
         */
        @Override
        public final int runTask(String taskID, String[] taskTags) {
            Future<Integer> bindResultFuture = PushManager.INSTANCE.bindTags(taskID, taskTags);
            // If the wait is interrupted or the future fails, the caller receives
            // RESULT_UNKNOWN_ERROR instead of a result from PushManager.
            int result = ResultCodes.RESULT_UNKNOWN_ERROR;
            try {
                result = bindResultFuture.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public final int stopTask(String taskID, String[] taskTags) {
            // Uses the same blocking pattern as runTask, with unbindTags.
            Future<Integer> unbindResultFuture = PushManager.INSTANCE.unbindTags(taskID, taskTags);
            int result = ResultCodes.RESULT_UNKNOWN_ERROR;
            try {
                result = unbindResultFuture.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public final int cancelTask(String taskID) {
            // Uses the same blocking pattern; clearTags takes only the task ID.
            Future<Integer> deleteResultFuture = PushManager.INSTANCE.clearTags(taskID);
            int result = ResultCodes.RESULT_UNKNOWN_ERROR;
            try {
                result = deleteResultFuture.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
