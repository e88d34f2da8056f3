package com.baidu.ds.push.registry;

import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.ds.push.IPushListener;
import com.baidu.ds.push.message.DispatchMessage;

/**
 * <p/>
 * This binding is used to denote a connection between Service and Apps.
 *
 */
public class ClientBinding {

    // instance of IPushListener
    private IPushListener service;

    private static final String TAG = ClientBinding.class.getSimpleName();

    /**
     * monitor target client.If service is dead, {@link #unlinkService()} will be called.
     *
     */
    private final class DeathWatcher implements IBinder.DeathRecipient {

        @Override
        public void binderDied() {
            // If connection is disconnected, try to de-register as soon as possible.
            unlinkService();
            // A dead listener also removes the app from the dispatcher, so later messages for it
            // take the registry fallback path.
            MessageDispatcher.INSTANCE.unregisterApp(appKey);
        }
    }

    // app key of the client
    public String appKey;

    // destnation of intent
    public String packageName;

    // monitor target service
    private DeathWatcher deathRecipient;

    public ClientBinding(final String apk, final String pkgName, IPushListener iservice) {
        this.appKey = apk;
        this.packageName = pkgName;
        linkService(iservice);
    }

    /**
     * try to reuse current client instead of recreating new one
     */
    public final void linkService(IPushListener iservice) {
        if (iservice == null) {
            return;
        }

        unlinkService();
        try {
            service = iservice;
            deathRecipient = new DeathWatcher();
            service.asBinder().linkToDeath(deathRecipient, 0);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    public final void unlinkService() {
        if (service != null) {
            service.asBinder().unlinkToDeath(deathRecipient, 0);
            service = null;
            deathRecipient = null;
        }
    }

    public final boolean deliver(DispatchMessage message) {
        // pingBinder avoids calling a dead process; false here means the caller treats the message
        // as undelivered.
        if (service != null && service.asBinder().pingBinder()) {
            try {
                service.onMessage(message);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("{\n").append("\t").append(appKey).append("\n").append("\t")
           .append(packageName).append("\n").append("}");
        return buf.toString();
    }
}
