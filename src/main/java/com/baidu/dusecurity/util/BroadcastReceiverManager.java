/*
 * A process-wide receiver that fans each received broadcast out to registered ActionListeners.
 * Callers get the single instance, add listeners, then register IntentFilters against the
 * application context. onReceive posts one Runnable per listener to a Handler, so listeners run
 * later on that Handler's thread rather than inside onReceive.
 */
package com.baidu.dusecurity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.baidu.sw.debug.DebugLog;

import java.util.ArrayList;

public class BroadcastReceiverManager extends BroadcastReceiver {
    /**
     * Listeners are only ever added, and duplicates are kept, so a listener added twice is called
     * twice per broadcast.
     */
    private ArrayList  listeners = new ArrayList();
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that first calls
     * getInstance; that thread must have a Looper.
     */
    private Handler    handler;
    private Context    appContext;
    
    public interface ActionListener {
        public void onAction(String action, Intent intent);
    }
    
    private static BroadcastReceiverManager instance;
    
    /**
     * Creation is guarded by the class lock, so concurrent first calls build one instance. The
     * context passed on later calls is ignored.
     */
    public static BroadcastReceiverManager getInstance(Context context) {
        synchronized (BroadcastReceiverManager.class) {
            if (instance == null) {
                instance = new BroadcastReceiverManager(context);
            }
        }
        return instance;
    }
    
    public final void addListener(ActionListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }
    
    @Override
    public void onReceive(Context context, final Intent intent) {
        getClass().toString();
        intent.getAction();
        DebugLog.logMessage();
        final String action = intent.getAction();
        // The size is read once, so listeners added during this loop are not called for this
        // broadcast.
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            final ActionListener listener = (ActionListener) listeners.get(i);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAction(action, intent);
                }
            });
        }
    }
    
    public final void registerFilter(IntentFilter filter) {
        // Each filter registers the same receiver on the application context, so all matching
        // actions reach the same listener list.
        appContext.registerReceiver(this, filter);
    }

    private BroadcastReceiverManager(Context context) {
        appContext = context.getApplicationContext();
        handler = new Handler();
    }
}
