/*
 * Client side of the push service: each public call queues work on a TaskExecutor. A register task
 * binds to the remote push service and registers the app key, and the tag and unbind tasks reuse
 * that connection. register stores the context, app key and callback in shared fields and adds its
 * Future to taskQueue. setTags, deleteTags and unbindApp read the Future at the head of that queue
 * through getLastTaskResult, and they report NOT_CONNECTED unless a stub exists and that
 * registration returned true. A bind holds the lock file from PushFiles and waits on
 * connectedLatch until the connection counts it down; after a disconnect the connection drops the
 * stub and calls register again with the stored values.
 */
package com.baidu.ds.push.dispatch;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.ds.push.GlobalPushService;
import com.baidu.ds.push.IGlobalPushService;
import com.baidu.ds.push.IPushListener;
import com.baidu.ds.push.socket.PushSettings;
import com.baidu.ds.push.util.FileLockHolder;
import com.baidu.ds.push.util.PushFiles;
import com.baidu.ds.push.util.TaskExecutor;
import com.baidu.ds.push.message.DispatchMessage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * <p/>
 * It's a wrap of {@link com.baidu.ds.push.IGlobalPushService}. It registers again automatically
 * when the service gets disconnected. A file lock held by {@link com.baidu.ds.push.util.FileLockHolder}
 * is kept while binding to the service.
 */
public class RemotePushClient {

    private final static String TAG = RemotePushClient.class.getSimpleName();

    // a file lock held while binding the service.
    private FileLockHolder fileLock = new FileLockHolder();

    // a Task Executor
    private TaskExecutor executor = new TaskExecutor();

    /**
     * The intent is rebuilt on every bind, with its action set to GlobalPushService's class name;
     * restartService stops the service through the one left by the previous bind.
     */
    private Intent serviceIntent;

    // callback of Pusher SDK
    private PushCallback callback;

    // service stub.
    private IGlobalPushService service;

    // record the app context
    private Context context;

    //  thread syncer, this latch will be count down when service is connected.
    //  sometime after service is dead and rebinding, must await.
    private CountDownLatch connectedLatch;

    // wait to execute.
    // every async task can query result of previous task.
    private LinkedBlockingQueue taskQueue = new LinkedBlockingQueue();

    /**
     * Returns true at once when a service stub already exists. Otherwise it blocks the calling
     * thread until onServiceConnected counts down connectedLatch, for at most 15 s, so it must not
     * run on the main thread.
     */
    private boolean bindPushService(Context context) {
        if (service == null) {
            try {
                // FileChannel.lock takes an exclusive lock that blocks until no other holder, in
                // any process, has the file; an IOException is only printed, and the bind goes on
                // without the lock.
                fileLock.lock = new FileOutputStream(PushFiles.getLockFile()).getChannel().lock();
                new StringBuilder().append(android.os.Process.myPid()).append(" aqure the lock");
            } catch (IOException e) {
                e.printStackTrace();
            }

            boolean bindResult;
            // The context is stored so that restartService, the register tasks and the connection
            // callbacks can reuse it after this call returns.
            this.context = context;
            serviceIntent = new Intent();
            serviceIntent.setAction(GlobalPushService.class.getName());
            // When the push process is running, the bind aims at the package named in
            // PushSettings, or restarts the service if no package is set; otherwise this app
            // starts and binds its own copy of the service.
            if (isPushProcessRunning(context)) {
                String pkgOverride = PushSettings.queryPackageName();
                if (pkgOverride != null) {
                    serviceIntent.setPackage(pkgOverride);
                    final int overrideServiceVer = PushSettings.queryVersion();
                    final int realServiceVer = PushFiles.getPushVersion(this.context);
                    // Example: a settings version of 3 against a local version of 5 sets
                    // needConflict, so the running service is restarted; a settings version of 0
                    // or less never conflicts.
                    boolean needConflict = overrideServiceVer > 0 && realServiceVer > overrideServiceVer;
                    if (needConflict) {
                        bindResult = restartService(context);
                    } else {
                        // A flags value of 0 does not create the service, so this bind only
                        // reaches a service that is already running.
                        bindResult = context.bindService(serviceIntent, connection, 0);
                    }
                } else {
                    bindResult = restartService(context);
                }
            } else {
                serviceIntent.setPackage(context.getPackageName());
                // startService runs first so that the following bind with flags 0 finds a running
                // service.
                context.startService(serviceIntent);
                bindResult = context.bindService(serviceIntent, connection, 0);
            }

            // A refused bind releases the lock here, because the latch wait and its finally block
            // are skipped.
            if (!bindResult) {
                fileLock.release();
                return false;
            }

            try {
                // doRegister creates connectedLatch before calling this method, and
                // onServiceConnected counts it down.
                assert connectedLatch != null;

                // A service that does not connect within 15 s fails the bind, so this task ends
                // and releases the lock file instead of blocking later tasks and processes.
                if (!connectedLatch.await(15L, TimeUnit.SECONDS)) {
                    return false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            } finally {
                // The lock is released whether the wait succeeds, times out or is interrupted.
                fileLock.release();
            }
        }

        return true;
    }

    /**
     * Stops the service started through the previous context, waits a moment and then binds again
     * with the given context.
     */
    private boolean restartService(Context context) {
        // When called from bindPushService, both fields are already set, so stopService always
        // runs with the intent that was just built.
        if (this.context != null && serviceIntent != null) {
            this.context.stopService(serviceIntent);
        }

        // A null stub makes the nested bindPushService go through a full bind instead of returning
        // true at once.
        service = null;

        try {
            // An interrupt only cuts the two-second pause short; the bind still follows.
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // The nested bindPushService call takes the lock file again, so the lock held by the
        // calling bindPushService is let go first.
        fileLock.release();

        // The nested call builds a new intent and chooses the target again, and its result becomes
        // this bind's result.
        return bindPushService(context);
    }

    /**
     * Blocks on the register Future at the head of taskQueue and returns its Boolean; it gives
     * false when there is no stub, when the queue is empty, or when get fails or is interrupted.
     */
    private boolean getLastTaskResult() {
        boolean lastTaskFinish = false;
        if (service != null && taskQueue.peek() != null) {
            try {
                lastTaskFinish = (Boolean) ((Future) taskQueue.peek()).get();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            } catch (ExecutionException ee) {
                ee.printStackTrace();
            }
        }

        return lastTaskFinish;
    }

    /**
     * Register task
     */
    protected final class RegisterTask implements Callable {
        private String appKey;
        private PushCallback callback;
        private IPushListener messageListener;

        @Override
        public Object call() {
            return doRegister();
        }

        public RegisterTask(final String appKey, final PushCallback cb) {
            this.appKey = appKey;
            this.callback = cb;
            // The service receives this listener stub at registration, and it forwards each
            // incoming message to this task's callback.
            this.messageListener = new IPushListener.Stub() {

                @Override
                public void onMessage(DispatchMessage msg) throws RemoteException {
                    RegisterTask.this.callback.onMessage(msg);
                }

            };
        }

        private Boolean doRegister() {

            // get rid of previous task result.
            if (taskQueue.size() > 1) {
                // One Future is removed when more are waiting. Example: with the Futures of two
                // registrations queued, the older one is dropped, and the remaining one is what
                // getLastTaskResult reads.
                taskQueue.poll();
            }

            boolean regResult = false;
            // Each attempt gets a new latch before binding. A latch from an earlier attempt would
            // already be at zero and would let the await return at once.
            connectedLatch = new CountDownLatch(1);
            if (!bindPushService(context)) {
                // A refused or timed-out bind reaches the callback as UNBIND_ERROR, and the task
                // yields false.
                callback.onError(ResultCode.UNBIND_ERROR);
                return regResult;
            }
            try {
                assert service != null;

                // Success and failure both reach the callback through onError, as SUCCESS or
                // REGISTER_FAILED. The boolean also becomes the Future's value, which later tag
                // and unbind tasks read.
                regResult = service.registerApp(appKey, context.getPackageName(), messageListener);
                if (regResult) {
                    callback.onError(ResultCode.SUCCESS);
                } else {
                    callback.onError(ResultCode.REGISTER_FAILED);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                callback.onError(ResultCode.REMOTE_ERROR);
                regResult = false;
            } catch (Exception e) {
                e.printStackTrace();
                regResult = false;
            }
            return regResult;
        }
    }

    // Service connection
    protected final class PushServiceConnection implements ServiceConnection {

        /**
         * On binder death the stub is cleared and the callback is asked to rebind; unlike
         * onServiceDisconnected, no register call is made here.
         */
        private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

            @Override
            public void binderDied() {
                new StringBuilder("service is dead ").append(Thread.currentThread()
                                                                   .getId());
                unlinkDeath();
                assert callback != null;
                callback.onBinderDied();
            }
        };

        /**
         * Synchronized on this connection, so when death and disconnection both run, only the
         * first sees a non-null stub and unlinks it. NoSuchElementException comes when the
         * recipient was never linked.
         */
        private synchronized void unlinkDeath() {
            if (service != null) {
                try {
                    service.asBinder().unlinkToDeath(deathRecipient, 0);
                } catch (NoSuchElementException e) {
                    e.printStackTrace();
                }

                service = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {
            try {
                // Linking throws RemoteException if the binder is already dead; the exception is
                // printed and the stub is stored anyway.
                iservice.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            service = IGlobalPushService.Stub.asInterface(iservice);
            if (connectedLatch != null) {
                // Counting down wakes the bindPushService call that is waiting inside the register
                // task.
                connectedLatch.countDown();
            } else {
                // nobody waits for this connection
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            new StringBuilder("onServiceDisConnected ").append(
                                                                      Thread.currentThread().getId());
            unlinkDeath();
            try {
                // After a one-second pause, register queues a new RegisterTask with the stored
                // context, key and callback. That task binds from scratch because unlinkDeath has
                // cleared the stub.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            assert context != null;
            assert appKey != null;
            assert callback != null;
            register(context, appKey, callback);
        }
    }

    /**
     * Every bindService call uses this single connection, so its callbacks update the fields of
     * this client.
     */
    private final ServiceConnection connection = new PushServiceConnection();

    /**
     * Determine target service is runing.
     */
    private static boolean isPushProcessRunning(Context context) {
        // Scans the processes the system reports; a process with the fixed name below counts as
        // the shared push service being up.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if ("com.baidu.bair.push".equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asynchronous register.
     */
    public synchronized void register(final Context context, final String appKey,
                                      final PushCallback callback) {
        // These fields are set before the task is queued, because the task reads context and the
        // connection callbacks reuse all three.
        this.context = context;
        this.appKey = appKey;
        this.callback = callback;
        // The Future goes into taskQueue, so later tag and unbind tasks can learn whether a
        // registration succeeded.
        taskQueue.add(executor.submit(new RegisterTask(appKey, callback)));
    }


    // app key used for registration
    private String appKey;

    /**
     * Push messages to specific sub-channels.
     */
    public synchronized void setTags(final String[] tags) {
        executor.submit(new Callable() {
            @Override
            public Object call() {
                // The task first blocks on the head registration Future, so it waits for a pending
                // registration to finish before it uses the stub.
                if (!getLastTaskResult()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.NOT_CONNECTED, tags);
                    }
                } else {
                    try {
                        assert service != null;
                        // runTask sends the tags together with the app key, and the service's code
                        // is mapped through ResultCode.fromServiceCode before it reaches onResult.
                        int serviceResultCode = service.runTask(appKey, tags);

                        assert callback != null;
                        callback.onResult(ResultCode.fromServiceCode(serviceResultCode), tags);
                    } catch (RemoteException re) {
                        re.printStackTrace();
                        assert callback != null;
                        callback.onError(ResultCode.REMOTE_ERROR);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Cancel push messages to specific sub-channels.
     */
    public synchronized void deleteTags(final String[] tags) {
        // Same flow as setTags, except that stopTask is called and the reply goes to
        // onUnbindResult.
        executor.submit(new Callable() {
            @Override
            public Object call() {
                if (!getLastTaskResult()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.NOT_CONNECTED, tags);
                    }
                } else {
                    try {
                        assert service != null;
                        int serviceResultCode = service.stopTask(appKey, tags);
                        assert callback != null;
                        callback.onUnbindResult(ResultCode.fromServiceCode(serviceResultCode), tags);
                    } catch (RemoteException re) {
                        re.printStackTrace();
                        assert callback != null;
                        callback.onError(ResultCode.REMOTE_ERROR);
                    }
                }
                return null;
            }
        });
    }

    /**
     * There will no message arrive for current app.
     */
    public synchronized void unbindApp() {
        executor.submit(new Callable() {
            @Override
            public Object call() {
                if (!getLastTaskResult()) {
                    if (callback != null) {
                        // An unbind has no tags, so null is passed as the tag array both when not
                        // connected and after cancelTask.
                        callback.onResult(ResultCode.NOT_CONNECTED, null);
                    }
                } else {
                    try {
                        assert service != null;

                        int serviceResultCode = service.cancelTask(appKey);
                        assert callback != null;

                        callback.onUnbindResult(ResultCode.fromServiceCode(serviceResultCode), null);
                    } catch (RemoteException re) {
                        re.printStackTrace();
                        assert callback != null;

                        callback.onError(ResultCode.REMOTE_ERROR);
                    }
                }

                return null;
            }
        });
    }
}
