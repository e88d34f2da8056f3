package com.baidu.ds.push.registry;

import com.baidu.ds.push.message.DispatchMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * <p/>
 * Sends the messages kept for an app key to the client registered for that key.
 *
 */
public final class DispatchTask implements Callable {

    final MessageDispatcher dispatcher;

    final String appKey;

    public DispatchTask(MessageDispatcher dipatcher, String pkgName) {
        this.dispatcher = dipatcher;
        this.appKey = pkgName;
    }

    @Override
    public Object call() {
        // Re-sends the pending messages for appKey to the connected client that owns the key.
        // Failures go back to the fallback sender, so they can queue up again.
        for (DispatchMessage message : (List<DispatchMessage>) dispatcher.fallbackSender.takePending(appKey)) {
            Iterator iter = dispatcher.clients.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry cpair = (Map.Entry) iter.next();
                if (!appKey.equals(cpair.getKey())) {
                    continue;
                }
                // The target is the owning key.
                message.target = (String) cpair.getKey();
                if (!((ClientBinding) cpair.getValue()).deliver(message)) {
                    dispatcher.fallbackSender.send(message);
                    new StringBuilder("=> ").append(message.target).append(" fail");
                } else {
                    new StringBuilder("=> ").append(message.target).append(" success");
                }
            }
        }

        return null;
    }
}
