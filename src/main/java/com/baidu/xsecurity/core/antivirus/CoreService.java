/*
 * Defines three calls: register and remove risk-change listeners, and install a risk filter, each
 * passing a callback object as a binder. The Proxy sends the callback's binder. Stub.onTransact
 * turns the received binder back into a typed object through the callback interface's asInterface
 * before invoking the local method, so the implementation can call back into the sender's process.
 * Register and unregister return a boolean, encoded in the reply as 1 or 0.
 */
package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the listener sub-service (id 0).
 */
public interface CoreService extends IInterface {
    boolean registerRiskChangeListener(RiskChangeListener listener) throws RemoteException;

    boolean unregisterRiskChangeListener(RiskChangeListener listener) throws RemoteException;

    void setRiskFilter(RiskFilter filter) throws RemoteException;

    abstract class CoreServiceStub extends Binder implements CoreService {
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.CoreService";
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION; both processes must number
         * them identically.
         */
        static final int TRANSACTION_registerRiskChangeListener = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterRiskChangeListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setRiskFilter = IBinder.FIRST_CALL_TRANSACTION + 2;

        public CoreServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof CoreService) {
                return (CoreService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerRiskChangeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The raw binder is wrapped with RiskChangeListener.Stub.asInterface, so the
                    // implementation receives a typed listener rather than a binder.
                    RiskChangeListener listener = RiskChangeListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerRiskChangeListener(listener);
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; the Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Same wire layout as register, with only the code differing, so swapping the two
                // code values would silently swap the operations.
                case TRANSACTION_unregisterRiskChangeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    RiskChangeListener listener = RiskChangeListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterRiskChangeListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setRiskFilter: {
                    data.enforceInterface(DESCRIPTOR);
                    // The filter binder is typed through RiskFilter.RiskFilterStub.asInterface;
                    // setRiskFilter returns nothing, so the reply holds only the exception header.
                    RiskFilter filter = RiskFilter.RiskFilterStub.asInterface(data.readStrongBinder());
                    setRiskFilter(filter);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements CoreService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean registerRiskChangeListener(RiskChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder, or a null binder when listener is null; the
                    // listener object itself is never serialized, only a reference the remote side
                    // can call back through.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_registerRiskChangeListener, data, reply, 0);
                    reply.readException();
                    // Any nonzero int means true, matching the 1 or 0 written by onTransact.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unregisterRiskChangeListener(RiskChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterRiskChangeListener, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRiskFilter(RiskFilter filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same null handling as the listener calls: a null filter goes out as a null
                    // binder.
                    data.writeStrongBinder(filter != null ? filter.asBinder() : null);
                    remote.transact(TRANSACTION_setRiskFilter, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
