/*
 * Defines the cross-process interface of the push service and its binder plumbing. Stub is the
 * receiving side: it attaches itself under the interface descriptor, and onTransact reads the
 * arguments for transaction codes 1 to 5, calls the matching abstract method and writes the reply.
 * Proxy is the sending side: it writes the same arguments in the same order under the same codes,
 * so the two must change together. asInterface chooses between them, handing an in-process caller
 * the Stub object itself and a remote caller a Proxy over the binder.
 */
package com.baidu.ds.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IGlobalPushService extends IInterface {
    public abstract int cancelTask(String taskID)
            throws RemoteException;

    public abstract boolean registerApp(String appID, String appKey, IPushListener listener)
            throws RemoteException;

    public abstract boolean removeApp(String appID)
            throws RemoteException;

    public abstract int runTask(String taskID, String[] taskTags)
            throws RemoteException;

    public abstract int stopTask(String taskID, String[] taskTags)
            throws RemoteException;

    public static abstract class Stub extends Binder implements IGlobalPushService {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object to in-process callers.
            attachInterface(this, "com.baidu.ds.push.IGlobalPushService");
        }

        public static IGlobalPushService asInterface(IBinder binder) {
            // A null binder, for example from a failed bind, maps to a null interface.
            if (binder == null) {
                return null;
            }
            IInterface localiInterface = binder.queryLocalInterface("com.baidu.ds.push.IGlobalPushService");
            // If no local object is registered under the descriptor, the binder lives in another
            // process, so calls are marshalled through a Proxy.
            if ((localiInterface == null) || (!(localiInterface instanceof IGlobalPushService))) {
                return new Proxy(binder);
            }
            return (IGlobalPushService) localiInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes: 1 registerApp, 2 removeApp, 3 runTask, 4 stopTask, 5 cancelTask; any other
            // code falls through to Binder's default handling.
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Replies with the descriptor so the peer can check which interface it is talking
                // to.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.baidu.ds.push.IGlobalPushService");
                    return true;
                case 1: {
                    // enforceInterface throws SecurityException if the caller's token differs from
                    // this descriptor, before any argument is read.
                    data.enforceInterface("com.baidu.ds.push.IGlobalPushService");
                    String appID = data.readString();
                    String appKey = data.readString();
                    // The listener arrives as a binder, and a null binder yields a null listener.
                    IBinder listenerBinder = data.readStrongBinder();
                    IPushListener listener;
                    if (listenerBinder == null) {
                        listener = null;
                    } else {
                        IInterface listenerInterface = listenerBinder.queryLocalInterface("com.baidu.ds.push.IPushListener");
                        // A listener in this process is used directly; any other listener is
                        // reached through IPushListener's Proxy.
                        listener = listenerInterface != null && listenerInterface instanceof IPushListener
                                ? (IPushListener) listenerInterface
                                : new IPushListener.Stub.Proxy(listenerBinder);
                    }
                    boolean result = registerApp(appID, appKey, listener);
                    // writeNoException must come before the result so that the proxy's
                    // readException finds the status first.
                    reply.writeNoException();
                    // Booleans travel as the int 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.baidu.ds.push.IGlobalPushService");
                    String appID = data.readString();
                    boolean result = removeApp(appID);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.baidu.ds.push.IGlobalPushService");
                    String taskID = data.readString();
                    String[] taskTags = data.createStringArray();
                    int result = runTask(taskID, taskTags);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The tag array is written back after the result, which gives it in-out
                    // behaviour: the proxy copies these values into the caller's array.
                    reply.writeStringArray(taskTags);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.baidu.ds.push.IGlobalPushService");
                    String taskID = data.readString();
                    String[] taskTags = data.createStringArray();
                    int result = stopTask(taskID, taskTags);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeStringArray(taskTags);
                    return true;
                }
                // cancelTask carries only a task ID and returns no array.
                case 5:
                    data.enforceInterface("com.baidu.ds.push.IGlobalPushService");
                    String taskID = data.readString();
                    int result = cancelTask(taskID);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
            }
        }


        private static final class Proxy implements IGlobalPushService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final int cancelTask(String taskID) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, whether or not transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken("com.baidu.ds.push.IGlobalPushService");
                    data.writeString(taskID);
                    // Flags 0 makes a synchronous call that waits for the reply.
                    this.remote.transact(5, data, reply, 0);
                    // Rethrows any exception the Stub wrote into the reply in place of a normal
                    // status.
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean registerApp(String appID, String appKey, IPushListener listener)
                    throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken("com.baidu.ds.push.IGlobalPushService");
                    data.writeString(appID);
                    data.writeString(appKey);
                    IBinder listener2 = null;
                    if (listener != null) {
                        listener2 = listener.asBinder();
                    }
                    // A null listener is sent as a null binder, which the Stub turns back into a
                    // null listener.
                    data.writeStrongBinder(listener2);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // Only 0 reads as false; any other int is treated as success.
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean removeApp(String taskID) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.ds.push.IGlobalPushService");
                    data.writeString(taskID);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int runTask(String taskID, String[] taskTags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.ds.push.IGlobalPushService");
                    data.writeString(taskID);
                    data.writeStringArray(taskTags);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // Overwrites the caller's taskTags array in place with the strings the Stub
                    // wrote back.
                    reply.readStringArray(taskTags);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int stopTask(String taskID, String[] taskTags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.ds.push.IGlobalPushService");
                    data.writeString(taskID);
                    data.writeStringArray(taskTags);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readStringArray(taskTags);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
