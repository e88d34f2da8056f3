/*
 * Defines the callback that a registered app hands to the push service, onMessage, together with
 * its binder Stub and Proxy. The Proxy writes a presence flag of 1 or 0 and then the message
 * through DispatchMessage's writeToParcel; the Stub reads the flag and rebuilds the message with
 * DispatchMessage.CREATOR, so a null message arrives as null. There is no asInterface here;
 * IGlobalPushService builds the Proxy directly, which is possible because Proxy is visible inside
 * the package.
 */
package com.baidu.ds.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.ds.push.message.DispatchMessage;

public abstract interface IPushListener extends IInterface {
    public abstract void onMessage(DispatchMessage message)
            throws RemoteException;

    public static abstract class Stub extends Binder implements IPushListener {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.baidu.ds.push.IPushListener");
                    return true;
                case 1:
                    data.enforceInterface("com.baidu.ds.push.IPushListener");
                    DispatchMessage msg;
                    if (data.readInt() != 0) {
                        // CREATOR rebuilds the message from the fields that writeToParcel wrote on
                        // the sending side.
                        msg = DispatchMessage.CREATOR.createFromParcel(data);
                    } else {
                        msg = null;
                    }
                    onMessage(msg);
                    reply.writeNoException();
                    return true;
            }
        }

        public Stub() {
            attachInterface(this, "com.baidu.ds.push.IPushListener");
        }

        static final class Proxy implements IPushListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            /**
             * Sends the dispatch message to the remote listener.
             *
             * @param msg DispatchMessage.
             * @throws RemoteException
             */
            @Override
            public final void onMessage(DispatchMessage msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.ds.push.IPushListener");
                    if (msg != null) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A synchronous call: the thread delivering the message waits until the
                    // listener's onMessage returns.
                    remote.transact(1, data, reply, 0);
                    // An exception raised on the listener's side is rethrown here, to the sender.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
