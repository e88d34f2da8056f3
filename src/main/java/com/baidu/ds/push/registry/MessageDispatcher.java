/*
 * Delivers push messages on the service side to the ClientBinding objects in the clients map,
 * which is keyed by app key, and hands failed deliveries to fallbackSender. No field is assigned
 * here, so clients, registry, fallbackSender, context and executor must be set before dispatch or
 * unregisterApp runs. dispatch queues each message on the executor. A target of "*" goes to every
 * client, and any other target goes to that key's binding, or through the registry when no binding
 * is connected.
 */
package com.baidu.ds.push.registry;

import android.content.Context;
import android.content.Intent;

import com.baidu.ds.push.LocalPushService;
import com.baidu.ds.push.store.AlarmScheduler;
import com.baidu.ds.push.store.FailoverSender;
import com.baidu.ds.push.util.TaskExecutor;
import com.baidu.ds.push.message.DispatchMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * <p/>
 * Singleton that dispatches messages to the registered clients.
 *
 */
public enum MessageDispatcher {

    INSTANCE;

    public static final String TAG = MessageDispatcher.class.getSimpleName();

    public Map clients;
    public AlarmScheduler registry;
    public FailoverSender fallbackSender;
    public Context context;

    // thread pool
    public TaskExecutor executor;

    /**
     * Used by ClientBinding when a client's binder dies; the method returns true in every case,
     * including when the key was not in the map.
     */
    public final boolean unregisterApp(String appKey) {
        new StringBuilder("APP:").append(appKey).append(" leaves");
        clients.remove(appKey);
        return true;
    }

    // dispatch message one by one
    public final void dispatch(final DispatchMessage message) {
        executor.submit(new Callable<Object>() {
            @Override
            public Object call() {
                // For "*", message.target is set to each client key in turn before delivery, so
                // each fallback send carries the key that failed; with a non-empty map the same
                // object ends up holding the last key.
                if (message.target.equals("*")) {
                    Iterator iter = clients.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry cpair = (Map.Entry) iter.next();
                        message.target = (String) cpair.getKey();
                        if (!((ClientBinding) cpair.getValue()).deliver(message)) {
                            fallbackSender.send(message);
                            new StringBuilder("=> ").append(message.target).append(" fail");
                        } else {
                            new StringBuilder("=> ").append(message.target).append(" success");
                        }
                    }
                } else {
                    String appKey = message.target;
                    // A connected binding gets the message directly, and a failed delivery goes to
                    // the fallback sender.
                    ClientBinding binding = (ClientBinding) clients.get(appKey);
                    if (binding != null) {
                        if (!binding.deliver(message)) {
                            fallbackSender.send(message);
                            new StringBuilder("=> ").append(message.target).append(" fail");
                        } else {
                            new StringBuilder("=> ").append(message.target).append(" success");
                        }
                    } else {
                        // When no client is connected, the registry is asked for the app. If it is
                        // found, the message is handed to fallbackSender and the app's
                        // LocalPushService is started by package name; if not, nothing is sent.
                        binding = registry.loadApp(appKey);
                        if (binding != null) {
                            fallbackSender.send(message);
                            Intent intent = new Intent();
                            intent.setPackage(binding.packageName);
                            intent.setAction(LocalPushService.class.getName());
                            context.startService(intent);
                            new StringBuilder("=> ").append(message.target).append(" fail");
                        }
                    }
                }

                return null;
            }
        });
    }
}
