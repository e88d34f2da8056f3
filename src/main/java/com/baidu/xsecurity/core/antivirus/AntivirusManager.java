/*
 * Exposes a single Binder call that maps an integer id to another service binder. The Proxy writes
 * the id, and Stub.onTransact reads it, calls the local getService and puts the resulting binder
 * in the reply.
 */
package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the antivirus service (process :antivirus): hands out the sub-service
 * binders by id (0 listener, 1 scan, 2 engine, 3 cache).
 */
public interface AntivirusManager extends IInterface {
    /**
     * The marshalling does no range check on id, so whatever getService returns for an unknown id,
     * including null, is sent back as it is.
     */
    IBinder getService(int id) throws RemoteException;

    abstract class AntivirusManagerStub extends Binder implements AntivirusManager {
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.AntivirusManager";
        /**
         * The only call code of this interface; both processes must keep it at this value.
         */
        static final int TRANSACTION_getService = IBinder.FIRST_CALL_TRANSACTION + 0;

        public AntivirusManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AntivirusManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AntivirusManager) {
                return (AntivirusManager) iin;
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
                case TRANSACTION_getService: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    IBinder result = getService(id);
                    reply.writeNoException();
                    // writeStrongBinder accepts null, so a null result reaches the caller as a
                    // null binder after the no-exception header.
                    reply.writeStrongBinder(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements AntivirusManager {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getService(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(TRANSACTION_getService, data, reply, 0);
                    reply.readException();
                    // Returns a raw binder, which has to be wrapped by the asInterface of the
                    // sub-service interface it belongs to before typed calls can be made on it.
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
