/*
 * Bridges a remote scan service to local ScanObserver objects. startScan asks the service to scan
 * with one shared ScanCallback and stores the caller's observer under the returned scan id. The
 * service's callbacks become Messages posted to a WeakHandler on a dedicated HandlerThread, where
 * onMessage looks up the observer by id and dispatches. pendingCallbacks is the shared state,
 * guarded by its own monitor; an entry is removed when a type-3 or type-6 message for its id is
 * handled. Service death and media ejection feed the same message queue.
 */
package com.baidu.xsecurity.core.antivirus.internal.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.baidu.xsecurity.common.Copyable;
import com.baidu.xsecurity.common.util.WeakHandler;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.IScanService;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.ScanObserver;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.client.ScanProvider;
import com.baidu.xsecurity.core.antivirus.internal.ScanListenerAdapter;
import com.baidu.xsecurity.core.antivirus.internal.service.ScanStub;

import java.util.HashMap;

public final class ScanClient implements WeakHandler.MessageListener, AntivirusManager.DeathCallback, ScanProvider {
    private Context context;
    /**
     * Maps a boxed scan id to its ScanObserver; startScan, the handler thread and onDeath all
     * touch it, always under this map's monitor.
     */
    private final HashMap pendingCallbacks = new HashMap();
    private WeakHandler handler;
    private ScanCallback callback;
    private MediaReceiver mediaReceiver = new MediaReceiver();
    /**
     * Only the construction that sets this also creates the callback, the handler thread and the
     * media receiver.
     */
    private static ScanClient instance = null;

    @Override
    public final Copyable copy() {
        return instance;
    }

    public ScanClient(Context context) {
        synchronized (this) {
            if (instance == null) {
                this.context = context;
                instance = this;
                this.callback = new ScanCallback();
                // Observer calls run on this thread one at a time, in the order their messages are
                // queued.
                HandlerThread handlerThread = new HandlerThread("ScanClient");
                handlerThread.start();
                this.handler = new WeakHandler(handlerThread.getLooper(), this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
                intentFilter.addAction("android.intent.action.MEDIA_EJECT");
                // Media broadcasts carry file: data, and a filter with no data scheme does not
                // match intents that have data.
                intentFilter.addDataScheme("file");
                this.context.registerReceiver(this.mediaReceiver, intentFilter);
            }
        }
    }

    public final int startScan(int mode, ScanObserver scanObserver) {
        int scanId;
        try {
            // The lock is held across the remote call, so a callback for the returned id waits in
            // getCallback until the observer is stored.
            synchronized (this.pendingCallbacks) {
                scanId = getRemoteService().scanFiles(null, this.callback, mode);
                this.pendingCallbacks.put(scanId, scanObserver);
            }
        } catch (RemoteException e) {
            // A failed remote call yields -1 and stores no observer, so that observer never
            // receives callbacks.
            scanId = -1;
        }
        return scanId;
    }

    public final boolean processRisk(Risk risk, boolean ignore, boolean notify) {
        boolean handled;
        try {
            // Both flags go through unchanged; ScanStub hands them to ScanManager.setRiskIgnored.
            // The result is false on a RemoteException.
            handled = getRemoteService().handleRiskOptions(risk, ignore, notify);
        } catch (RemoteException e) {
            e.printStackTrace();
            handled = false;
        }
        return handled;
    }

    public final boolean cleanRisk(Risk risk) {
        boolean removed = false;
        try {
            // Always sends false as the second argument; the result stays false if the remote call
            // throws.
            removed = getRemoteService().handleRisk(risk, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return removed;
    }

    public final boolean isReady() {
        // With no connection the service is not queried and the method reports ready; a
        // RemoteException also falls through to true.
        if (AntivirusManager.isConnected()) {
            try {
                return getRemoteService().isReady();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public final IScanService getRemoteService() {
        // Registers this client for death notices before each binder fetch, so onDeath can fan
        // type-6 messages out to pending scans.
        AntivirusManager.setDeathListener(this.context, this);
        return ScanStub.asInterface(AntivirusManager.fetchBinder(this.context, 1));
    }

    @Override
    public final void onMessage(Message message) {
        // arg1 carries the scan id; type 6 is sent once for each pending scan id.
        int arg1 = message.arg1;
        // Messages for an id with no stored observer, such as after removal or a failed start, are
        // dropped.
        ScanObserver callback = getCallback(arg1);
        if (callback != null) {
            boolean scanOver = true;
            // scanOver marks that the scan is over and its observer can be removed: only for types 3 and
            // 6.
            switch (message.what) {
                // Type 1 comes from onScanProgressUpdated and passes the progress value from arg2.
                case 1:
                    callback.onFileScanned(arg1, message.arg2);
                    scanOver = false;
                    break;
                case 3:
                    callback.onProgress(arg1);
                    break;
                case 4:
                    // Type 4 comes from onRiskFound with the Risk in obj.
                    callback.onRiskFound((Risk) message.obj);
                    scanOver = false;
                    break;
                case 5:
                    // Type 5 comes from MediaReceiver through sendEmptyMessage, so arg1 is 0 and
                    // the observer is looked up under id 0.
                    callback.onError(arg1, 1);
                    scanOver = false;
                    break;
                case 6:
                    // Type 6 comes from onDeath: error code 2, then a final onProgress, then the
                    // entry is removed.
                    callback.onError(arg1, 2);
                    callback.onProgress(arg1);
                    break;
                case 7:
                    // Type 7 carries the string given to onScanError, passed here to
                    // onFileStarted.
                    callback.onFileStarted((String) message.obj);
                    // falls through
                default:
                    // Type 2 from onScanStarted ends up here with no observer call.
                    scanOver = false;
                    break;
            }
            if (scanOver) {
                synchronized (this.pendingCallbacks) {
                    // Integer.valueOf gives a key equal to the one startScan autoboxed, so the
                    // same entry is removed.
                    this.pendingCallbacks.remove(Integer.valueOf(arg1));
                }
            }
        }
    }

    /**
     * Takes the map's monitor, so a lookup waits while startScan is between its remote call and
     * its put.
     */
    private ScanObserver getCallback(int scanId) {
        ScanObserver scanObserver;
        synchronized (this.pendingCallbacks) {
            scanObserver = (ScanObserver) this.pendingCallbacks.get(Integer.valueOf(scanId));
        }
        return scanObserver;
    }

    @Override
    public final void onDeath() {
        DebugLog.error();
        // One message is sent for each pending scan id, so every active observer hears about the death.
        synchronized (this.pendingCallbacks) {
            // Only queues messages; observers are called later on the handler thread, and each
            // entry is removed when its type-6 message is handled.
            for (Object id : this.pendingCallbacks.keySet()) {
                Message obtainMessage = this.handler.obtainMessage();
                obtainMessage.what = 6;
                obtainMessage.arg1 = (Integer) id;
                this.handler.sendMessage(obtainMessage);
            }
        }
    }

    /**
     * One listener shared by all scans; it never calls observers directly but turns each callback
     * into a handler message tagged with the session id.
     */
    private final class ScanCallback extends ScanListenerAdapter {
        /**
         * This field and callbackCount are used only to throttle onScanError.
         */
        private long lastCallbackTime = 0;
        private long callbackCount = 0;

        private ScanCallback() {
        }

        @Override
        public final void onScanProgressUpdated(int sessionId, int progress) {
            Message obtainMessage = ScanClient.this.handler.obtainMessage();
            obtainMessage.what = 1;
            obtainMessage.arg1 = sessionId;
            obtainMessage.arg2 = progress;
            ScanClient.this.handler.sendMessage(obtainMessage);
            DebugLog.debug();
        }

        @Override
        public final void onRiskFound(int sessionId, Risk risk) {
            // Drops every queued type-7 message, including ones still waiting out their 1000 ms
            // delay, so those strings are not delivered after the risk.
            ScanClient.this.handler.removeMessages(7);
            Message obtainMessage = ScanClient.this.handler.obtainMessage();
            obtainMessage.what = 4;
            obtainMessage.arg1 = sessionId;
            obtainMessage.obj = risk;
            ScanClient.this.handler.sendMessage(obtainMessage);
        }

        @Override
        public final void onScanStarted(int sessionId) {
            Message obtainMessage = ScanClient.this.handler.obtainMessage();
            obtainMessage.what = 2;
            obtainMessage.arg1 = sessionId;
            ScanClient.this.handler.sendMessage(obtainMessage);
            DebugLog.debug();
        }

        @Override
        public final void onScanFinished(int sessionId) {
            Message obtainMessage = ScanClient.this.handler.obtainMessage();
            obtainMessage.what = 3;
            obtainMessage.arg1 = sessionId;
            ScanClient.this.handler.sendMessage(obtainMessage);
            DebugLog.debug();
        }

        @Override
        public final void onScanError(int sessionId, String errorMessage) {
            long currentTimeMillis = System.currentTimeMillis();
            // Calls within 32 ms of the last accepted one are dropped. For example, if a call is
            // accepted at t=100, one at t=130 is dropped and one at t=133 is accepted.
            if (currentTimeMillis - this.lastCallbackTime > 32) {
                this.lastCallbackTime = currentTimeMillis;
                this.callbackCount++;
                Message obtainMessage = ScanClient.this.handler.obtainMessage();
                obtainMessage.what = 7;
                obtainMessage.obj = errorMessage;
                obtainMessage.arg1 = sessionId;
                // Accepted calls alternate: the 1st, 3rd and so on are delayed by 1000 ms, and the
                // 2nd, 4th and so on are sent at once. A later immediate message can therefore
                // arrive before an earlier delayed one.
                if (this.callbackCount % 2 == 0) {
                    ScanClient.this.handler.sendMessage(obtainMessage);
                } else {
                    ScanClient.this.handler.sendMessageDelayed(obtainMessage, 1000);
                }
            }
        }
    }

    /**
     * Receives both actions registered in the constructor, but only an eject produces a message; a
     * mount is only logged.
     */
    private final class MediaReceiver extends BroadcastReceiver {
        private MediaReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            getClass().toString();
            intent.getAction();
            DebugLog.info();
            if (intent.getAction().equals("android.intent.action.MEDIA_EJECT")) {
                ScanClient.this.handler.sendEmptyMessage(5);
            }
        }
    }
}
