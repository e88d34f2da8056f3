/*
 * Exposes two calls on the update binder: one sends a manual flag and gets back an int, and the
 * other returns a version string. The Proxy encodes the flag as 1 or 0. Stub.onTransact decodes
 * it, calls the local method and writes each result after the exception header.
 */
package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the engine (virus library) sub-service (id 2).
 */
public interface IUpdateService extends IInterface {
    int checkUpdate(boolean manual) throws RemoteException;

    String getVersion() throws RemoteException;

    abstract class Stub extends Binder implements IUpdateService {
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.IUpdateService";
        /**
         * Codes are fixed offsets in declaration order and must stay identical in both processes.
         */
        static final int TRANSACTION_checkUpdate = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IUpdateService) {
                return (IUpdateService) iin;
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
                case TRANSACTION_checkUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean manual = data.readInt() != 0;
                    // Any nonzero int reads as manual; the int result is written back unchanged.
                    int result = checkUpdate(manual);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getVersion();
                    reply.writeNoException();
                    // getVersion may return null, which writeString carries and the Proxy's
                    // readString returns as null.
                    reply.writeString(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IUpdateService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int checkUpdate(boolean manual) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean goes out as an int, 1 or 0, which onTransact reads back with a
                    // nonzero test.
                    data.writeInt(manual ? 1 : 0);
                    remote.transact(TRANSACTION_checkUpdate, data, reply, 0);
                    reply.readException();
                    // readException comes first, so a remote failure is rethrown instead of an
                    // empty reply being read as the result.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
