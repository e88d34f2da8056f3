/*
 * Defines a Binder IPC contract with four calls (report, execute, register, unregister) together
 * with its Stub and Proxy plumbing. A caller gets an AidlChannel from asInterface, and for a
 * binder in another process that is a Proxy. The Proxy flattens the arguments into a Parcel, sends
 * them under a transaction code, and reads back any exception and result. On the receiving side,
 * Stub.onTransact reads the same fields in the same order and calls the abstract methods that a
 * concrete subclass supplies. Writer and reader must keep identical field order and codes, or
 * calls will misparse.
 */
package com.baidu.bair.impl.svc.bpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.bair.impl.svc.RuntimeParcelable;

abstract public interface AidlChannel extends IInterface {
    public static abstract class Stub extends Binder implements AidlChannel {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks in
         * onTransact, so both ends must carry the same string.
         */
        private static final String DESCRIPTOR = "com.baidu.bair.impl.svc.bpc.IAidlChannel";
        /**
         * Transaction codes shared by Proxy and onTransact; changing one side alone routes calls
         * to the wrong method.
         */
        static final int TRANSACTION_report = 1;
        static final int TRANSACTION_execute = 2;
        static final int TRANSACTION_register = 3;
        static final int TRANSACTION_unregister = 4;

        private static final class Proxy implements AidlChannel {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void report(int t, long deviceId, boolean isDebug, float lat, double lng, String phoneNum) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(t);
                    data.writeLong(deviceId);
                    data.writeInt(isDebug ? 1 : 0);
                    data.writeFloat(lat);
                    data.writeDouble(lng);
                    data.writeString(phoneNum);
                    // Flags 0 makes this a blocking two-way call: the thread waits until the
                    // remote onTransact returns, and readException then rethrows any exception the
                    // server recorded.
                    this.remote.transact(Stub.TRANSACTION_report, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String execute(BpcRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A non-zero int marks a present request followed by its parcelled fields, and
                    // 0 marks null; the stub only tests for non-zero, so a null request arrives on
                    // the server as null.
                    if(request != null) {
                        data.writeInt(Stub.TRANSACTION_report);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(Stub.TRANSACTION_execute, data, reply, 0);
                    reply.readException();
                    // The result string is read only after readException, matching the stub, which
                    // writes writeNoException before the string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void register(String callbackName, AidlChannelCallback callback, RuntimeParcelable runtime) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(callbackName);
                    // The callback crosses as its binder so the server can call back into this
                    // process; a null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Same non-zero/zero presence flag as in execute, here for the runtime
                    // parcelable.
                    if(runtime != null) {
                        data.writeInt(Stub.TRANSACTION_report);
                        runtime.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(Stub.TRANSACTION_register, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void unregister(String callbackName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(callbackName);
                    this.remote.transact(Stub.TRANSACTION_unregister, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * Registers this object as the local implementation of DESCRIPTOR, which lets asInterface
         * in the same process find it through queryLocalInterface.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder lives in this process,
         * and otherwise a Proxy that marshals calls over transact.
         */
        public static AidlChannel asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin != null && iin instanceof AidlChannel) {
                return (AidlChannel)iin;
            } else {
                return new Proxy(obj);
            }

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads the arguments in the exact order the Proxy wrote them,
         * calls the implementation, then writes the no-exception header before any result. Unknown
         * codes fall to Binder's default handling, whose result is returned instead of true.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            BpcRequest resReport;
            switch(code) {
            case TRANSACTION_report:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so these reads consume the fields in the
                // order Proxy.report wrote them: int, long, int flag, float, double, string.
                report(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                reply.writeNoException();
                break;
            case TRANSACTION_execute:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    resReport = (BpcRequest)BpcRequest.CREATOR.createFromParcel(data);
                } else {
                    resReport = null;
                }
                String string = execute(resReport);
                reply.writeNoException();
                reply.writeString(string);
                break;
            case TRANSACTION_register:
                data.enforceInterface(DESCRIPTOR);
                String callbackName = data.readString();
                IBinder binder = data.readStrongBinder();
                AidlChannelCallback callback;
                if (binder == null) {
                    callback = null;
                } else {
                    // local callback objects are used directly, remote ones through a proxy
                    IInterface callbackIin = binder.queryLocalInterface("com.baidu.bair.impl.svc.bpc.IAidlChannelCallback");
                    callback = callbackIin != null && callbackIin instanceof AidlChannelCallback
                            ? (AidlChannelCallback) callbackIin : new AidlChannelCallback.Stub.Proxy(binder);
                }
                // Reads the presence flag written by Proxy.register, and builds the runtime from
                // the following bytes only when the flag is non-zero.
                RuntimeParcelable runtime = (data.readInt() != 0) ? (RuntimeParcelable) RuntimeParcelable.CREATOR.createFromParcel(data) : null;
                register(callbackName, callback, runtime);
                reply.writeNoException();
                break;
            case TRANSACTION_unregister:
                data.enforceInterface(DESCRIPTOR);
                unregister(data.readString());
                reply.writeNoException();
                break;
            // Replies with the bare descriptor string, without checking a token or writing an
            // exception header.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;
            default:
                return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

    }

    /**
     * Implemented by a Stub subclass on the server side and forwarded by Proxy from the client;
     * each can throw RemoteException when the transaction fails.
     */
    void report(int t, long deviceId, boolean isDebug, float lat, double lng, String phoneNum) throws RemoteException;
    String execute(BpcRequest request) throws RemoteException;
    void register(String callbackName, AidlChannelCallback callback, RuntimeParcelable runtime) throws RemoteException;
    void unregister(String callbackName) throws RemoteException;

}
